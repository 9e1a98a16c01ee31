package com.quatetra.azruiyoi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.companion.CompanionDeviceManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.TextView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Android's part around the app, which Robolectric only records or leaves out: the launcher starts the app's
 * activity (and pins its widgets), the user leaves it and comes back, answers its permission dialogs and the
 * screens it opens for a result, and gives it accesses in Settings; each of the app's own services that the app
 * starts or stops is created, started or destroyed, and each of its own activities that it starts is launched
 * (one for the running activity reaches it as a new intent); each page a shown WebView loads finishes.
 */
public final class AndroidSide {
    private static Application application;
    private static ActivityController<? extends Activity> running;
    private static boolean inBackground;
    private static final Set<Object> handled = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();
    /** The app's services the system has bound for an access the user gave (notification listener, accessibility). */
    private static final List<ServiceController<? extends Service>> bound = new ArrayList<>();
    /** When each notification shown was posted, by the wall clock the app reads (Robolectric's own starts in 1970). */
    private static final Map<Notification, Long> postTimes = new IdentityHashMap<>();
    /** Requests for a result (IntentForResult, IntentSenderRequest), oldest first. */
    private static final List<Object> awaiting = new ArrayList<>();
    /** The last page load each WebView finished. */
    private static final Map<WebView, Object> pageLoads = new java.util.WeakHashMap<>();
    private static int startId;
    /** The app process's id: every process has a positive one, where Robolectric gives 0. */
    private static final int PID = 4242;

    private AndroidSide() {}

    /** The app installed, its process started and its launcher activity started as the launcher starts it. */
    public static <A extends Activity> ActivityController<A> launch(Class<A> activityClass) {
        return launch(activityClass, null);
    }

    /** The same, a cold start with the given intent (a shortcut, a notification, a widget tap) when not null. */
    public static <A extends Activity> ActivityController<A> launch(Class<A> activityClass, Intent intent) {
        reset();
        InstalledApp.install(application);
        device(application);
        startProviders(application);
        // An app process always has the runtime's handler for uncaught exceptions, which reports the crash.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                System.err.println("FATAL EXCEPTION: " + thread.getName());
                error.printStackTrace();
            });
        }
        ActivityController<A> controller = Robolectric.buildActivity(activityClass, intent).setup();
        running = controller;
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        return controller;
    }

    /**
     * What the device has that Robolectric leaves out: the process's id, the storage the app's data lies on with
     * the disk's real sizes, and a launcher that pins widgets, with the app's widget providers installed as the
     * manifest declares them.
     */
    private static void device(Application app) {
        // Permissions belong to the app, not to its process id, which Robolectric keys them by: those granted
        // before the launch stay granted.
        List<String> held = new ArrayList<>();
        String[] requested = installed(PackageManager.GET_PERMISSIONS).requestedPermissions;
        for (String permission : requested != null ? requested : new String[0]) {
            if (app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) held.add(permission);
        }
        ShadowProcess.setPid(PID);
        shadowOf(app).grantPermissions(held.toArray(new String[0]));
        File data = app.getDataDir();
        ShadowStatFs.registerStats(data, (int) (data.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (data.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (data.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        for (ActivityInfo receiver : installed(PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA).receivers) {
            if (receiver.metaData == null || !receiver.metaData.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) continue;
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(receiver.packageName, receiver.name);
            info.providerInfo = receiver;
            info.configure = configureActivity(receiver);
            shadowOf(widgets).addInstalledProvider(info);
        }
    }

    /** The installed app's package, with what the flags ask for. */
    private static android.content.pm.PackageInfo installed(int flags) {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The importance the system gives the app's process, which getMyMemoryState reports. */
    private static void importance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                application.getPackageName(), Process.myPid(), new String[] {application.getPackageName()});
        process.importance = importance;
        shadowOf(application.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
    }

    /**
     * A process starts the content providers its manifest declares (the start-up one initializes
     * WorkManager); Robolectric 4.18.1 creates each only when its authority is first resolved.
     */
    private static void startProviders(Application app) {
        for (ProviderInfo provider : installed(PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /** The user leaves the app (home, another app): the running activity is paused and stopped. */
    public static void background() {
        if (inBackground) return;
        running.pause().stop();
        inBackground = true;
        importance(backgroundImportance());
        settle();
    }

    /** The user comes back to the app, as from the launcher or the recent apps. */
    public static void foreground() {
        if (!inBackground) return;
        running.restart().resume();
        inBackground = false;
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        settle();
    }

    /** Away from the user: a process with a foreground service ranks as one, one with a service as a service. */
    private static int backgroundImportance() {
        int importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        for (ServiceController<? extends Service> service : services.values()) {
            if (shadowOf(service.get()).getLastForegroundNotification() != null && !shadowOf(service.get()).isForegroundStopped()) {
                return ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
            }
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        }
        return importance;
    }

    /** A new intent for the running activity (a launcher shortcut, a notification, a widget tap): it comes to the front. */
    public static void newIntent(Intent intent) {
        if (inBackground) {
            running.restart().newIntent(intent).resume();
            inBackground = false;
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        } else {
            running.newIntent(intent);
        }
        settle();
    }

    /** The configure screens the launcher opened for a result, each with the widget it configures. */
    private static final Map<Activity, Integer> configuring = new IdentityHashMap<>();
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /**
     * The user starts one of the app's launcher shortcuts: the launcher reads them from the xml that the launcher
     * activity's android.app.shortcuts meta-data names and starts the shortcut's intents. The target activity is
     * launched, or a running MainActivity gets the intent as a new intent.
     */
    public static void shortcut(String shortcutId) {
        PackageManager packages = application.getPackageManager();
        ComponentName launcher = packages.getLaunchIntentForPackage(application.getPackageName()).getComponent();
        List<Intent> intents = new ArrayList<>();
        int xml;
        try {
            xml = packages.getActivityInfo(launcher, PackageManager.GET_META_DATA).metaData.getInt("android.app.shortcuts");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        try (android.content.res.XmlResourceParser parser = application.getResources().getXml(xml)) {
            String id = null;
            for (int event; (event = parser.next()) != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; ) {
                if (event != org.xmlpull.v1.XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("shortcut")) id = parser.getAttributeValue(ANDROID, "shortcutId");
                else if (parser.getName().equals("intent") && shortcutId.equals(id)) {
                    intents.add(Intent.parseIntent(application.getResources(), parser, android.util.Xml.asAttributeSet(parser)));
                }
            }
        } catch (org.xmlpull.v1.XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        }
        if (intents.isEmpty()) throw new IllegalArgumentException("no launcher shortcut " + shortcutId);
        for (Intent intent : intents) open(intent);
        settle();
    }

    /**
     * The user adds a widget of one of the app's providers from the launcher: the launcher binds a new widget to it
     * and, as the provider's info names a configure activity, opens that for a result with the widget's id (OK keeps
     * the widget, anything else deletes it); without one the widget is added and updated. Returns the widget's id.
     */
    public static int widgetAdd(String providerClass) {
        ComponentName provider = new ComponentName(application.getPackageName(), providerClass);
        AppWidgetManager widgets = AppWidgetManager.getInstance(application);
        AppWidgetProviderInfo info = widgets.getInstalledProviders().stream().filter(p -> p.provider.equals(provider))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no widget provider " + providerClass));
        int id = org.robolectric.util.ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowAppWidgetManager.class, "nextWidgetId");
        org.robolectric.util.ReflectionHelpers.setStaticField(org.robolectric.shadows.ShadowAppWidgetManager.class, "nextWidgetId", id + 1);
        boolean first = widgets.getAppWidgetIds(provider).length == 0;
        shadowOf(widgets).bindAppWidgetId(id, provider);
        if (first) toProvider(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        if (info.configure == null) {
            toProvider(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        } else {
            Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type(info.configure, Activity.class), configure).setup();
            launched.add(screen);
            configuring.put(screen.get(), id);
        }
        settle();
        return id;
    }

    /** The user taps a placed widget: the launcher's view of it sends the click PendingIntent the app set on its views. */
    public static void widgetTap(int appWidgetId) {
        AppWidgetManager widgets = AppWidgetManager.getInstance(application);
        if (widgets.getAppWidgetInfo(appWidgetId) == null) throw new IllegalArgumentException("no widget " + appWidgetId);
        View widget = shadowOf(widgets).getViewFor(appWidgetId);
        View target = widget == null ? null : clickable(widget);
        if (target == null) throw new IllegalArgumentException("widget " + appWidgetId + " shows nothing to tap");
        target.performClick();
        settle();
    }

    /** The top-most view that takes clicks, the deepest first, as a touch finds it. */
    private static View clickable(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View child = clickable(((ViewGroup) view).getChildAt(i));
            if (child != null) return child;
        }
        return view.hasOnClickListeners() ? view : null;
    }

    /** The launcher reads the answer of a configure screen it opened: anything but OK deletes the widget's id. */
    private static void configured(Activity activity) {
        Integer id = configuring.remove(activity);
        if (id == null || shadowOf(activity).getResultCode() == Activity.RESULT_OK) return;
        AppWidgetManager widgets = AppWidgetManager.getInstance(application);
        ComponentName provider = widgets.getAppWidgetInfo(id).provider;
        Map<Integer, ?> infos = org.robolectric.util.ReflectionHelpers.getField(shadowOf(widgets), "widgetInfos");
        infos.remove(id);
        toProvider(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        if (widgets.getAppWidgetIds(provider).length == 0) toProvider(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    }

    /** The system's broadcast to one of the app's widget providers, which it receives as a new instance. */
    private static void toProvider(ComponentName provider, Intent intent) {
        try {
            type(provider, android.appwidget.AppWidgetProvider.class).getDeclaredConstructor().newInstance()
                    .onReceive(application, intent.setComponent(provider));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The configure activity a widget provider's info xml names, as the system reads it, or null. */
    private static ComponentName configureActivity(ActivityInfo receiver) {
        int xml = receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        try (android.content.res.XmlResourceParser parser = application.getResources().getXml(xml)) {
            while (parser.next() != org.xmlpull.v1.XmlPullParser.START_TAG) { }
            String name = parser.getAttributeValue(ANDROID, "configure");
            return name == null ? null : new ComponentName(receiver.packageName, name);
        } catch (org.xmlpull.v1.XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user grants the app a permission: in Settings the accesses named by the permission that guards them
     * (display over other apps, install unknown apps, notification access, accessibility); any other in its
     * dialog, which then answers the app's open request that names it.
     */
    public static void grant(String permission) {
        switch (permission) {
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                ShadowSettings.setCanDrawOverlays(true);
                break;
            case Manifest.permission.REQUEST_INSTALL_PACKAGES:
                shadowOf(application.getPackageManager()).setCanRequestPackageInstalls(true);
                break;
            case Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE:
                enable(permission, "enabled_notification_listeners");
                break;
            case Manifest.permission.BIND_ACCESSIBILITY_SERVICE:
                Settings.Secure.putInt(application.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
                enable(permission, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                break;
            default:
                shadowOf(application).grantPermissions(permission);
                answerPermissionRequest(permission);
        }
        settle();
    }

    /**
     * The dialog's answer to the last permission request that names the permission: granted for each one held. The
     * dialog is a screen the activity opened for a result, and its answer also ends the activity's open request.
     */
    private static void answerPermissionRequest(String permission) {
        noteRequests();
        for (Activity activity : activities()) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || handled.contains(request) || !Arrays.asList(request.requestedPermissions).contains(permission)) continue;
            handled.add(request);
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) results[i] = application.checkSelfPermission(request.requestedPermissions[i]);
            for (int i = awaiting.size() - 1; i >= 0; i--) {
                if (!(awaiting.get(i) instanceof ShadowActivity.IntentForResult) || handled.contains(awaiting.get(i))) continue;
                ShadowActivity.IntentForResult dialog = (ShadowActivity.IntentForResult) awaiting.get(i);
                if (dialog.requestCode != request.requestCode || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.intent.getAction())) continue;
                handled.add(dialog);
                shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                break;
            }
        }
    }

    /**
     * Settings turns on the app's services that the permission guards: the secure setting names them, as
     * Settings writes it, and the system binds and connects each.
     */
    private static void enable(String guard, String setting) {
        List<String> names = new ArrayList<>();
        try {
            for (ServiceInfo info : installed(PackageManager.GET_SERVICES).services) {
                if (!guard.equals(info.permission)) continue;
                ComponentName name = new ComponentName(info.packageName, info.name);
                names.add(name.flattenToString());
                if (bound.stream().anyMatch(service -> service.get().getClass().getName().equals(info.name))) continue;
                ServiceController<? extends Service> controller = Robolectric.buildService(type(name, Service.class)).create();
                bound.add(controller);
                Service service = controller.get();
                if (service instanceof NotificationListenerService) {
                    showTo((NotificationListenerService) service, shown());
                    ((NotificationListenerService) service).onListenerConnected();
                } else if (service instanceof AccessibilityService) {
                    Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
                    connected.setAccessible(true);
                    connected.invoke(service);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Settings.Secure.putString(application.getContentResolver(), setting, String.join(":", names));
    }

    /** A bound notification listener's active notifications are those shown now. */
    @SuppressWarnings("unchecked")
    private static void showTo(NotificationListenerService listener, List<StatusBarNotification> shown) {
        try {
            Field field = ShadowNotificationListenerService.class.getDeclaredField("activeNotifications");
            field.setAccessible(true);
            List<StatusBarNotification> active = (List<StatusBarNotification>) field.get(Shadow.extract(listener));
            active.clear();
            active.addAll(shown);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The notifications shown now, each posted when it was first shown, as the system stamps it. */
    private static List<StatusBarNotification> shown() {
        List<StatusBarNotification> shown = new ArrayList<>();
        for (StatusBarNotification sbn : shadowOf(application.getSystemService(NotificationManager.class)).getActiveNotifications()) {
            long postTime = postTimes.computeIfAbsent(sbn.getNotification(), n -> System.currentTimeMillis());
            shown.add(new StatusBarNotification(sbn.getPackageName(), sbn.getOpPkg(), sbn.getId(), sbn.getTag(), sbn.getUid(),
                    sbn.getInitialPid(), sbn.getNotification(), sbn.getUser(), sbn.getOverrideGroupKey(), postTime));
        }
        return shown;
    }

    /**
     * The user answers the screen the app opened last for a result and that has no answer yet, with the result
     * code and the returned intent (null for none); for a request that names an output URI (EXTRA_OUTPUT), the
     * answering app first writes output there when not null.
     */
    public static void result(int resultCode, Intent data, byte[] output) throws IOException {
        noteRequests();
        Object request = null;
        for (int i = awaiting.size() - 1; i >= 0 && request == null; i--) {
            if (!handled.contains(awaiting.get(i))) request = awaiting.get(i);
        }
        if (request == null) throw new IllegalStateException("no screen opened for a result awaits an answer");
        handled.add(request);
        Activity activity = running.get();
        if (request instanceof ShadowActivity.IntentForResult) {
            Intent asked = ((ShadowActivity.IntentForResult) request).intent;
            Uri target = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
            if (output != null && target != null) {
                try (OutputStream out = application.getContentResolver().openOutputStream(target)) {
                    out.write(output);
                }
            }
            // A permission screen's answer (Health Connect's) grants the permissions it reports granted.
            String[] names = data == null ? null : data.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = data == null ? null : data.getIntArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS);
            for (int i = 0; names != null && results != null && i < Math.min(names.length, results.length); i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) shadowOf(application).grantPermissions(names[i]);
            }
            shadowOf(activity).receiveResult(asked, resultCode, data);
        } else {
            shadowOf(activity).callOnActivityResult(((ShadowActivity.IntentSenderRequest) request).requestCode, resultCode, data);
        }
        settle();
    }

    /** The requests for a result the app has made since the last look, in the order they came. */
    private static void noteRequests() {
        for (ShadowActivity.IntentForResult request : recorded("startedActivitiesForResults", ShadowActivity.IntentForResult.class)) {
            if (!awaiting.contains(request)) awaiting.add(request);
        }
        CompanionDeviceManager companion = application.getSystemService(CompanionDeviceManager.class);
        CompanionDeviceManager.Callback associating = companion == null ? null : shadowOf(companion).getLastAssociationCallback();
        if (associating != null && handled.add(associating)) {
            // The system finds the devices and hands the app its chooser to show.
            associating.onAssociationPending(PendingIntent.getActivity(application, 0,
                    new Intent("android.companion.CHOOSER"), PendingIntent.FLAG_IMMUTABLE).getIntentSender());
        }
        for (Activity activity : activities()) {
            ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
            if (request != null && !awaiting.contains(request)) awaiting.add(request);
        }
    }

    /** The app's activities that are up: the launcher's, then those it started. */
    private static List<Activity> activities() {
        List<Activity> activities = new ArrayList<>();
        if (running != null) activities.add(running.get());
        for (ActivityController<? extends Activity> activity : launched) activities.add(activity.get());
        return activities;
    }

    /** Each page that a WebView shown in the app's activities loads finishes, as a WebView does. */
    private static void finishPageLoads() {
        for (Activity activity : activities()) {
            if (activity.getWindow() != null) finishPageLoads(activity.getWindow().getDecorView());
        }
    }

    private static void finishPageLoads(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            ShadowWebView shadow = shadowOf(web);
            ShadowWebView.LoadDataWithBaseURL data = shadow.getLastLoadDataWithBaseURL();
            Object load = data != null ? data : shadow.getLastLoadedUrl();
            if (load != null && pageLoads.get(web) != load && shadow.getWebViewClient() != null) {
                pageLoads.put(web, load);
                // Data loaded without a base URL is the page about:blank.
                String url = data == null ? (String) load : data.baseUrl != null ? data.baseUrl : "about:blank";
                shadow.getWebViewClient().onPageStarted(web, url, null);
                shadow.getWebViewClient().onPageFinished(web, url);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) finishPageLoads(group.getChildAt(i));
        }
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
                configured(activity.get());
            }
        }
        noteRequests();
        List<StatusBarNotification> shown = shown();
        for (ServiceController<? extends Service> service : bound) {
            if (service.get() instanceof NotificationListenerService) showTo((NotificationListenerService) service.get(), shown);
        }
        finishPageLoads();
    }

    // The user's hands on what the app shows: the screen, taps, long presses, the back key and the notifications.

    /** A window on the screen: its root view, what it is, and where the system placed it. */
    private static final class ShownWindow {
        final View root;
        final String kind;
        final Rect frame = new Rect();

        ShownWindow(View root, String kind) {
            this.root = root;
            this.kind = kind;
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            Rect display = application.getSystemService(WindowManager.class).getCurrentWindowMetrics().getBounds();
            // The system places a window by its gravity and offsets (a dialog centred); Robolectric puts it at x, y.
            Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), display, params.x, params.y, frame);
        }

        int flags() {
            return ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
        }
    }

    /** The activity in front: the newest the app started that is not finishing, else the launcher's while shown. */
    private static Activity front() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            if (!launched.get(i).get().isFinishing()) return launched.get(i).get();
        }
        return running == null || inBackground ? null : running.get();
    }

    /**
     * The windows the user sees, front first: the app's overlay windows, then the front activity's popup menus
     * and dialogs above its own window.
     */
    private static List<ShownWindow> windows() {
        List<View> added = ((ShadowWindowManagerImpl) Shadow.extract(application.getSystemService(WindowManager.class))).getViews();
        Activity front = front();
        List<ShownWindow> overlays = new ArrayList<>();
        List<ShownWindow> inFront = new ArrayList<>();
        // A dialog's token is its activity's, a popup's the window's it drops from.
        Set<Object> tokens = Collections.newSetFromMap(new IdentityHashMap<>());
        if (front != null) tokens.add(front.getActivityToken());
        for (View root : added) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if (params.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                if (root.isShown()) overlays.add(0, new ShownWindow(root, "overlay"));
            } else if (params.token != null && tokens.contains(params.token)) {
                tokens.add(root.getWindowToken());
                String kind = root == front.getWindow().getDecorView() ? "activity " + front.getClass().getName()
                        : params.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW ? "popup" : "dialog";
                if (root.isShown()) inFront.add(0, new ShownWindow(root, kind));
            }
        }
        overlays.addAll(inFront);
        return overlays;
    }

    /** The shown views of a window that show text or a content description or take clicks, in drawing order. */
    private static List<View> views(View view, List<View> into) {
        if (!view.isShown()) return into;
        if (!label(view).isEmpty() || view.isClickable() || view.isLongClickable()) into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** The text a view shows, else its content description, else "", on one line (a line break written \\n). */
    private static String label(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (text == null || text.length() == 0) text = view.getContentDescription();
        return text == null ? "" : text.toString().replace("\n", "\\n");
    }

    /** Where a view lies on the screen. */
    private static Rect bounds(View view, ShownWindow window) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int left = window.frame.left + at[0];
        int top = window.frame.top + at[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    private static String bounds(Rect rect) {
        return "[" + rect.left + "," + rect.top + "][" + rect.right + "," + rect.bottom + "]";
    }

    /**
     * What the user sees, front first: each window (overlay, popup, dialog, activity) with its bounds, then a line
     * for each of its shown views that shows text or a description or takes clicks (class, text or description,
     * bounds, enabled, checked); then the notifications shown, numbered, with title, text and action titles.
     */
    public static String screen() {
        StringBuilder out = new StringBuilder();
        for (ShownWindow window : windows()) {
            out.append(window.kind).append(' ').append(bounds(window.frame)).append('\n');
            for (View view : views(window.root, new ArrayList<>())) {
                String name = view.getClass().getSimpleName().isEmpty() ? view.getClass().getName() : view.getClass().getSimpleName();
                out.append("  ").append(name);
                if (!label(view).isEmpty()) out.append(" \"").append(label(view)).append('"');
                out.append(' ').append(bounds(bounds(view, window))).append(view.isEnabled() ? " enabled" : " disabled");
                if (view instanceof Checkable) out.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
                out.append('\n');
            }
        }
        List<StatusBarNotification> shown = shown();
        for (int i = 0; i < shown.size(); i++) {
            Notification notification = shown.get(i).getNotification();
            out.append("notification ").append(i + 1).append(": \"").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append("\" \"").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('"');
            for (Notification.Action action : notification.actions != null ? notification.actions : new Notification.Action[0]) {
                out.append(" [").append(action.title).append(']');
            }
            out.append('\n');
        }
        return out.toString();
    }

    /** The user taps the screen at that point: touch down and up on the top-most window there. */
    public static void tap(float x, float y) {
        touch(x, y, ViewConfiguration.getTapTimeout());
    }

    /** The user taps the shown view with that text or content description, at its centre. */
    public static void tap(String text) {
        Rect at = find(text);
        tap(at.exactCenterX(), at.exactCenterY());
    }

    /** The user presses at that point and holds past the long-press timeout before lifting. */
    public static void longPress(float x, float y) {
        touch(x, y, ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout());
    }

    /** The user long-presses the shown view with that text or content description, at its centre. */
    public static void longPress(String text) {
        Rect at = find(text);
        longPress(at.exactCenterX(), at.exactCenterY());
    }

    /** Where the front-most shown view with that text or description lies. */
    private static Rect find(String text) {
        for (ShownWindow window : windows()) {
            for (View view : views(window.root, new ArrayList<>())) {
                if (label(view).equals(text)) return bounds(view, window);
            }
        }
        throw new IllegalStateException(text + " is not shown");
    }

    /**
     * A finger down on the top-most window at the point (or a touch-modal one, which takes touches outside it
     * too), held while the main looper's clock moves on, then lifted; then the view's click comes due.
     */
    private static void touch(float x, float y, long holdMillis) {
        for (ShownWindow window : windows()) {
            boolean modal = (window.flags() & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
            if (!modal && !window.frame.contains((int) x, (int) y)) continue;
            long down = SystemClock.uptimeMillis();
            dispatch(window, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
            dispatch(window, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
            break;
        }
        settle();
    }

    /** A touch at screen coordinates reaches the window's root at its own coordinates; its raw ones stay. */
    private static void dispatch(ShownWindow window, MotionEvent event) {
        event.offsetLocation(-window.frame.left, -window.frame.top);
        window.root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The user presses the back key: it goes to the front window that takes keys. */
    public static void back() {
        for (ShownWindow window : windows()) {
            if ((window.flags() & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) continue;
            long now = SystemClock.uptimeMillis();
            window.root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            window.root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            break;
        }
        settle();
    }

    /**
     * The user taps the n-th shown notification (from 1, as screen numbers them): its content intent, or the
     * action with that title when one is given. What the intent starts then runs as the app's other starts do.
     */
    public static void notification(int n, String actionTitle) {
        List<StatusBarNotification> shown = shown();
        if (n < 1 || n > shown.size()) throw new IllegalStateException(n + " is not shown");
        Notification notification = shown.get(n - 1).getNotification();
        PendingIntent intent = actionTitle == null ? notification.contentIntent : null;
        for (Notification.Action action : notification.actions != null && actionTitle != null ? notification.actions : new Notification.Action[0]) {
            if (actionTitle.contentEquals(action.title)) intent = action.actionIntent;
        }
        if (intent == null) throw new IllegalStateException(n + " has no " + (actionTitle == null ? "content intent" : "action " + actionTitle));
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(n + ": its intent was cancelled");
        }
        settle();
    }

    private static void reset() {
        // The services bound in the last process go with it.
        for (ServiceController<? extends Service> service : bound) {
            if (service.get() instanceof NotificationListenerService) ((NotificationListenerService) service.get()).onListenerDisconnected();
            service.destroy();
        }
        application = RuntimeEnvironment.getApplication();
        running = null;
        inBackground = false;
        handled.clear();
        services.clear();
        launched.clear();
        configuring.clear();
        bound.clear();
        postTimes.clear();
        awaiting.clear();
        pageLoads.clear();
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
