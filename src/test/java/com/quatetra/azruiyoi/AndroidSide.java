package com.quatetra.azruiyoi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Android's part around the app, which Robolectric only records: the launcher starts the app's activity, the
 * user leaves it and comes back, and each of the app's own services that the app starts or stops is created,
 * started or destroyed, and each of its own activities that it starts is launched (one for the running
 * activity reaches it as a new intent).
 */
public final class AndroidSide {
    private static Application application;
    private static ActivityController<? extends Activity> running;
    private static boolean inBackground;
    private static final Set<Object> handled = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();
    private static int startId;

    private AndroidSide() {}

    /** The app installed, its process started and its launcher activity started as the launcher starts it. */
    public static <A extends Activity> ActivityController<A> launch(Class<A> activityClass) {
        reset();
        InstalledApp.install(application);
        startProviders(application);
        // An app process always has the runtime's handler for uncaught exceptions, which reports the crash.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                System.err.println("FATAL EXCEPTION: " + thread.getName());
                error.printStackTrace();
            });
        }
        ActivityController<A> controller = Robolectric.buildActivity(activityClass).setup();
        running = controller;
        return controller;
    }

    /**
     * A process starts the content providers its manifest declares (the start-up one initializes
     * WorkManager); Robolectric 4.18.1 creates each only when its authority is first resolved.
     */
    private static void startProviders(Application app) {
        try {
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user leaves the app (home, another app): the running activity is paused and stopped. */
    public static void background() {
        if (inBackground) return;
        running.pause().stop();
        inBackground = true;
        settle();
    }

    /** The user comes back to the app, as from the launcher or the recent apps. */
    public static void foreground() {
        if (!inBackground) return;
        running.restart().resume();
        inBackground = false;
        settle();
    }

    /** A new intent for the running activity (a launcher shortcut, a notification, a widget tap): it comes to the front. */
    public static void newIntent(Intent intent) {
        if (inBackground) {
            running.restart().newIntent(intent).resume();
            inBackground = false;
        } else {
            running.newIntent(intent);
        }
        settle();
    }

    /** The user grants the app a permission, in its dialog or in Settings (display over other apps among them). */
    public static void grant(String permission) {
        if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) ShadowSettings.setCanDrawOverlays(true);
        else shadowOf(application).grantPermissions(permission);
        settle();
    }

    /** Lets what the app posted run, then plays Android's part. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        play();
    }

    /** Android's part: the app's own services and activities it has started or stopped since the last call. */
    public static void play() {
        if (application != RuntimeEnvironment.getApplication()) reset();
        for (Intent.FilterComparison stopped : recorded("stoppedServices", Intent.FilterComparison.class)) {
            if (handled.add(stopped)) stop(component(stopped.getIntent()));
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                it.remove();
                service.destroy();
            }
        }
        for (Intent.FilterComparison started : recorded("startedServices", Intent.FilterComparison.class)) {
            if (handled.add(started)) start(started.getIntent());
        }
        for (Intent intent : recorded("startedActivities", Intent.class)) {
            if (handled.add(intent)) open(intent);
        }
        for (Iterator<ActivityController<? extends Activity>> it = launched.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> activity = it.next();
            if (activity.get().isFinishing()) {
                it.remove();
                activity.pause().stop().destroy();
            }
        }
    }

    private static void reset() {
        application = RuntimeEnvironment.getApplication();
        running = null;
        inBackground = false;
        handled.clear();
        services.clear();
        launched.clear();
        startId = 0;
    }

    private static void start(Intent intent) {
        ComponentName component = component(intent);
        if (component == null) return;
        try {
            application.getPackageManager().getServiceInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        ServiceController<? extends Service> service = services.get(component.getClassName());
        if (service == null) {
            service = Robolectric.buildService(type(component, Service.class), intent).create();
            services.put(component.getClassName(), service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private static void stop(ComponentName component) {
        ServiceController<? extends Service> service = component == null ? null : services.remove(component.getClassName());
        if (service != null) service.destroy();
    }

    private static void open(Intent intent) {
        ComponentName component = component(intent);
        if (component == null) return;
        if (running != null && component.getClassName().equals(running.get().getClass().getName())) {
            newIntent(intent);
            return;
        }
        try {
            application.getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        launched.add(Robolectric.buildActivity(type(component, Activity.class), intent).setup());
    }

    /** The app's own component an intent names, or null. */
    private static ComponentName component(Intent intent) {
        ComponentName component = intent.getComponent();
        return component != null && component.getPackageName().equals(application.getPackageName()) ? component : null;
    }

    private static <T> Class<? extends T> type(ComponentName component, Class<T> kind) {
        try {
            return Class.forName(component.getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What Robolectric has recorded of the app's starts and stops, oldest first, left in place for tests to read. */
    private static <T> List<T> recorded(String list, Class<T> type) {
        try {
            ShadowInstrumentation instrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
            Field field = ShadowInstrumentation.class.getDeclaredField(list);
            field.setAccessible(true);
            synchronized (field.get(instrumentation)) {
                List<T> copy = new ArrayList<>();
                for (Object item : (List<?>) field.get(instrumentation)) copy.add(type.cast(item));
                return copy;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
