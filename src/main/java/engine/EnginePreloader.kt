package engine

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine

/**
 * The one engine of the process. MainActivity takes it from here, so a recreated activity keeps the
 * engine and the plugins its registrant added.
 */
object EnginePreloader {
    private var engine: FlutterEngine? = null

    /** The cached engine, created on the first call from the application context. */
    @JvmStatic
    @Synchronized
    fun obtain(context: Context): FlutterEngine =
        engine ?: FlutterEngine(context.applicationContext).also { engine = it }
}
