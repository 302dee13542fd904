// Stand-in for the Flutter engine's BinaryMessenger: it carries method calls between the app's
// channels and the Dart side, without encoding them to bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
