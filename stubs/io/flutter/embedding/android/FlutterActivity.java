// Stand-in for the Flutter engine's FlutterActivity: onCreate builds a FlutterEngine and hands it
// to configureFlutterEngine, where the app sets up its method channels. No Dart UI is drawn.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The activity that extends this one sets up its channels here.
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
