/*
 * Process-wide static slots for the current Flutter engine, its method channel and a weak engine
 * reference.
 */
package app.bridge2;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;

public abstract class FlutterEngineHolder {
    public static WeakReference engineRef = new WeakReference(null);
    public static MethodChannel channel = null;
    public static FlutterEngine engine = null;
}
