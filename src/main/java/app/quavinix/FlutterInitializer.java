/*
 * Lazily builds one shared FlutterLoader on first call. The loader is wired with a FlutterJNI
 * instance from FlutterJNI.Factory and a cached thread pool whose threads come from
 * LoaderThreadFactory. Later calls return the same object.
 */
package app.quavinix;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.deferredcomponents.PlayStoreDeferredComponentManager;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Flutter 初始化单例；首次调用时创建。 */
public final class FlutterInitializer {
    public static boolean initialized = false;
    public static FlutterInitializer instance;
    public FlutterJNI.Factory jniFactory;
    public FlutterLoader loader;
    public PlayStoreDeferredComponentManager deferredComponentManager;
    public ExecutorService executor;

    public static FlutterInitializer getInstance() {
        // The flag is set on every call, including the first, before the instance exists.
        initialized = true;
        if (instance == null) {
            FlutterJNI.Factory factory = new FlutterJNI.Factory();
            LoaderThreadFactory threadFactory = new LoaderThreadFactory();
            threadFactory.id = 0;
            // A cached pool creates threads on demand and reuses idle ones. The singleton keeps it
            // in executor.
            ExecutorService executor = Executors.newCachedThreadPool(threadFactory);
            FlutterLoader flutterLoader = new FlutterLoader(factory.provideFlutterJNI(), executor);
            FlutterInitializer initializer = new FlutterInitializer();
            initializer.loader = flutterLoader;
            initializer.deferredComponentManager = null;
            initializer.jniFactory = factory;
            initializer.executor = executor;
            instance = initializer;
        }
        return instance;
    }
}
