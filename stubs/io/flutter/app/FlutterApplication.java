// Stand-in for the Flutter engine's FlutterApplication (the engine can't be had here): a plain
// Application that MainApplication extends.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
