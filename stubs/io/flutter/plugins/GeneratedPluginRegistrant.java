// Stand-in for the registrant Flutter generates from the Dart side's plugins. This repository
// holds no Dart side, so no plugin is known and there is nothing to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        // No plugins to register.
    }
}
