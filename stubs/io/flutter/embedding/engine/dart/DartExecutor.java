// Stand-in for the Flutter engine's DartExecutor. No Dart code runs here: whoever plays the Dart
// side calls into the app's channels through callFromDart and hears the app's invokeMethod calls
// through its DartSide.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    /** The Dart side, as played by a caller. */
    public interface DartSide {
        void onMethodCall(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartSide dartSide;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        if (dartSide != null) {
            dartSide.onMethodCall(channel, call);
        }
    }

    /**
     * A call from Dart to the handler of the channel. Returns the value the handler passed to
     * result.success, or null when it gave no reply or the channel has no handler.
     */
    public Object callFromDart(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        final Object[] reply = new Object[1];
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    reply[0] = result;
                }
            });
        }
        return reply[0];
    }
}
