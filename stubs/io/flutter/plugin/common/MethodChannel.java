// Stand-in for the Flutter engine's MethodChannel: a named channel over a BinaryMessenger.
package io.flutter.plugin.common;

/**
 * Hands each call to the messenger unencoded, unlike Flutter's channel, which encodes calls
 * through a codec.
 */
public class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }
}
