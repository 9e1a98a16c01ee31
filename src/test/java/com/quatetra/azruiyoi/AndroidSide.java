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
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.companion.AssociationInfo;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.companion.DeviceFilter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadata;
import android.media.MediaRouter;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.MacAddress;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.records.ExerciseSessionRecord;
import androidx.health.connect.client.records.HeartRateRecord;
import androidx.health.connect.client.records.Record;
import androidx.health.connect.client.records.SleepSessionRecord;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.records.metadata.DataOrigin;
import androidx.health.connect.client.records.metadata.Device;
import androidx.health.connect.client.records.metadata.Metadata;

import androidx.test.platform.app.InstrumentationRegistry;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;

/**
 * Android's part around the app, which Robolectric only records or leaves out: the launcher starts the app's
 * activity (and pins its widgets), the user leaves it and comes back, answers its permission dialogs and the
 * screens it opens for a result, and gives it accesses in Settings; each of the app's own services that the app
 * starts or stops is created, started or destroyed, and each of its own activities that it starts is launched
 * (one for the running activity reaches it as a new intent); each page a shown WebView loads finishes. The user's
 * hands on what the app shows (the screen, taps, the back key, notifications, launcher shortcuts and widgets), and
 * the world the device reports (its position, network, other apps, their media sessions and health records, and
 * Bluetooth devices).
 */
public final class AndroidSide {
    private static Application application;
    private static ActivityController<? extends Activity> running;
    private static boolean inBackground;
    private static final Set<Object> handled = Collections.newSetFromMap(new IdentityHashMap<>());
    /** How many global actions of each connected accessibility service the system has carried out. */
    private static final Map<Service, Integer> globalActionsDone = new IdentityHashMap<>();
    /** How often each started activity's intent stood in Robolectric's record when it was last opened (tests may take some out). */
    private static final Map<Intent, Integer> opened = new IdentityHashMap<>();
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
     * the disk's real sizes, and a home app, the launcher, that pins widgets, with the app's widget providers
     * installed as the manifest declares them.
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
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        install(HOME, "Launcher", null, home);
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
        try (XmlResourceParser parser = application.getResources().getXml(xml)) {
            String id = null;
            for (int event; (event = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
                if (event != XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("shortcut")) id = parser.getAttributeValue(ANDROID, "shortcutId");
                else if (parser.getName().equals("intent") && shortcutId.equals(id)) {
                    intents.add(Intent.parseIntent(application.getResources(), parser, Xml.asAttributeSet(parser)));
                }
            }
        } catch (XmlPullParserException | IOException e) {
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
        int id = ReflectionHelpers.getStaticField(ShadowAppWidgetManager.class, "nextWidgetId");
        ReflectionHelpers.setStaticField(ShadowAppWidgetManager.class, "nextWidgetId", id + 1);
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
        Map<Integer, ?> infos = ReflectionHelpers.getField(shadowOf(widgets), "widgetInfos");
        infos.remove(id);
        toProvider(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        if (widgets.getAppWidgetIds(provider).length == 0) toProvider(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    }

    /** The system's broadcast to one of the app's widget providers, which it receives as a new instance. */
    private static void toProvider(ComponentName provider, Intent intent) {
        try {
            type(provider, AppWidgetProvider.class).getDeclaredConstructor().newInstance()
                    .onReceive(application, intent.setComponent(provider));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The configure activity a widget provider's info xml names, as the system reads it, or null. */
    private static ComponentName configureActivity(ActivityInfo receiver) {
        int xml = receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        try (XmlResourceParser parser = application.getResources().getXml(xml)) {
            while (parser.next() != XmlPullParser.START_TAG) { }
            String name = parser.getAttributeValue(ANDROID, "configure");
            return name == null ? null : new ComponentName(receiver.packageName, name);
        } catch (XmlPullParserException | IOException e) {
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

    /**
     * The system carries out the global actions an accessibility service performed since the last look: home brings
     * the home screen to the front.
     */
    private static void globalActions(AccessibilityService service) {
        List<Integer> actions = shadowOf(service).getGlobalActionsPerformed();
        for (int i = globalActionsDone.getOrDefault(service, 0); i < actions.size(); i++) {
            if (actions.get(i) == AccessibilityService.GLOBAL_ACTION_HOME) inFront(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        }
        globalActionsDone.put(service, actions.size());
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
            if (resultCode == Activity.RESULT_OK && "android.companion.CHOOSER".equals(asked.getAction())) associate();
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
        // Each send of one PendingIntent records its same saved intent again: each time it stands there once more, it opens.
        List<Intent> started = recorded("startedActivities", Intent.class);
        Map<Intent, Integer> times = new IdentityHashMap<>();
        for (Intent intent : started) times.merge(intent, 1, Integer::sum);
        opened.replaceAll((intent, n) -> Math.min(n, times.getOrDefault(intent, 0)));
        times.clear();
        for (Intent intent : started) {
            int n = times.merge(intent, 1, Integer::sum);
            if (n > opened.getOrDefault(intent, 0)) {
                opened.put(intent, n);
                open(intent);
            }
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
            else if (service.get() instanceof AccessibilityService) globalActions((AccessibilityService) service.get());
        }
        finishPageLoads();
        reportPosition();
        playBluetooth();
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
        if (application != RuntimeEnvironment.getApplication()) newDevice();
        // The services bound in the last process go with it.
        for (ServiceController<? extends Service> service : bound) {
            if (service.get() instanceof NotificationListenerService) ((NotificationListenerService) service.get()).onListenerDisconnected();
            service.destroy();
        }
        application = RuntimeEnvironment.getApplication();
        running = null;
        inBackground = false;
        handled.clear();
        opened.clear();
        globalActionsDone.clear();
        services.clear();
        launched.clear();
        configuring.clear();
        bound.clear();
        postTimes.clear();
        awaiting.clear();
        pageLoads.clear();
        startId = 0;
        notified.clear();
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
        inFront(intent);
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

    // The world around the device, which Robolectric's device leaves empty: its position, its network, other
    // apps installed on it, their media sessions and the health records they wrote, and Bluetooth devices. Each
    // belongs to the device: a new launch keeps it, a new test (a new device) starts without it.

    /** The fix the device's location providers report, or null while none is given. */
    private static Location position;
    /** The app last brought to the front, or null. */
    private static String front;
    private static final List<String> PROVIDERS = List.of(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER);

    /**
     * The device's location: location is on, and its providers (network and GPS) report the fix
     * {"latitude","longitude","accuracy"} (accuracy in metres), as the last known fix and, fresh, to each listener
     * while one waits.
     */
    public static void location(Map<?, ?> fix) {
        if (application != RuntimeEnvironment.getApplication()) reset();
        position = new Location("");
        position.setLatitude(((Number) fix.get("latitude")).doubleValue());
        position.setLongitude(((Number) fix.get("longitude")).doubleValue());
        if (fix.get("accuracy") != null) position.setAccuracy(((Number) fix.get("accuracy")).floatValue());
        LocationManager manager = application.getSystemService(LocationManager.class);
        if (!manager.isLocationEnabled()) shadowOf(manager).setLocationEnabled(true);
        for (String provider : PROVIDERS) {
            if (!manager.isProviderEnabled(provider)) shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(fresh(provider));
        }
        settle();
    }

    /** The providers with a listener waiting report the fix anew, as a provider does while it is asked. */
    private static void reportPosition() {
        if (position == null) return;
        LocationManager manager = application.getSystemService(LocationManager.class);
        for (String provider : PROVIDERS) {
            if (!shadowOf(manager).getLocationUpdateListeners(provider).isEmpty()) shadowOf(manager).simulateLocation(fresh(provider));
        }
    }

    /** The fix as the provider reports it now. */
    private static Location fresh(String provider) {
        Location fix = new Location(position);
        fix.setProvider(provider);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /**
     * The device's default network as ConnectivityManager reports it: {"connected":false} for none; else Wi-Fi
     * ("wifi":true, unmetered) or cellular (metered), with validated internet unless "validated" is false.
     */
    public static void network(Map<?, ?> network) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (Boolean.FALSE.equals(network.get("connected"))) {
            shadowOf(manager).setActiveNetworkInfo(null);
            return;
        }
        boolean wifi = Boolean.TRUE.equals(network.get("wifi"));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (wifi) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        if (!Boolean.FALSE.equals(network.get("validated"))) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /**
     * Another app is installed, {"packageName","label","music","permissions"}: its launcher activity, which with
     * "music":true is also its music activity (CATEGORY_APP_MUSIC), and the permissions its manifest requests.
     */
    public static void app(Map<?, ?> app) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        if (Boolean.TRUE.equals(app.get("music"))) filter.addCategory(Intent.CATEGORY_APP_MUSIC);
        List<?> permissions = (List<?>) app.get("permissions");
        install((String) app.get("packageName"), (String) app.get("label"),
                permissions == null ? null : permissions.toArray(new String[0]), filter);
    }

    /** The device's home app: its activity answers ACTION_MAIN with CATEGORY_HOME. */
    private static final String HOME = "com.android.launcher3";

    /** A package installed with its main activity, which answers the filter. */
    private static void install(String name, String label, String[] permissions, IntentFilter filter) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        ComponentName main = new ComponentName(name, name + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, filter);
    }

    /**
     * An activity that a start brings to the front, another app's, the home screen or the app's own: the system
     * records its app resumed, and the app it covers paused (usage events, as UsageStatsManager reports them).
     */
    private static void inFront(Intent intent) {
        ResolveInfo target = application.getPackageManager().resolveActivity(intent, 0);
        if (target == null) return;
        ShadowUsageStatsManager usage = shadowOf(application.getSystemService(UsageStatsManager.class));
        long now = System.currentTimeMillis();
        if (front != null && !front.equals(target.activityInfo.packageName)) usage.addEvent(front, now, UsageEvents.Event.ACTIVITY_PAUSED);
        front = target.activityInfo.packageName;
        usage.addEvent(front, now, UsageEvents.Event.ACTIVITY_RESUMED);
    }

    /**
     * Records other apps wrote to Health Connect, each {"type","start","end","source"} (ISO-8601 instants, the
     * writing app's package) with "count" (steps), "samples" [{"time","bpm"}] (heart_rate), nothing more (sleep)
     * or "exerciseType" (exercise), and the "device" {"manufacturer","model","type"} they came from if given.
     */
    public static void health(List<?> records) throws InterruptedException {
        if (application != RuntimeEnvironment.getApplication()) reset();
        List<Record> written = new ArrayList<>();
        for (Object record : records) written.add(record((Map<?, ?>) record));
        HealthConnectClient client = HealthConnectClient.getOrCreate(application, HealthConnectClient.DEFAULT_PROVIDER_PACKAGE_NAME);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> client.insertRecords(written, continuation));
    }

    private static Record record(Map<?, ?> json) {
        Instant start = Instant.parse((String) json.get("start"));
        Instant end = Instant.parse((String) json.get("end"));
        Map<?, ?> device = (Map<?, ?>) json.get("device");
        Metadata metadata = new Metadata(new DataOrigin((String) json.get("source")), device == null ? null : new Device(
                (String) device.get("manufacturer"), (String) device.get("model"), (int) number(device.get("type"))));
        switch (String.valueOf(json.get("type"))) {
            case "steps":
                return new StepsRecord(start, null, end, null, ((Number) json.get("count")).longValue(), metadata);
            case "heart_rate":
                List<HeartRateRecord.Sample> samples = new ArrayList<>();
                for (Object sample : (List<?>) json.get("samples")) {
                    samples.add(new HeartRateRecord.Sample(Instant.parse((String) ((Map<?, ?>) sample).get("time")),
                            ((Number) ((Map<?, ?>) sample).get("bpm")).longValue()));
                }
                return new HeartRateRecord(start, null, end, null, samples, metadata);
            case "sleep":
                return new SleepSessionRecord(start, null, end, null, metadata);
            case "exercise":
                return new ExerciseSessionRecord(start, null, end, null, (int) number(json.get("exerciseType")), metadata);
            default:
                throw new IllegalArgumentException("no health record type " + json.get("type"));
        }
    }

    /** A new device (a new test): no position given yet, and Health Connect (the stand-in's static store) empty. */
    private static void newDevice() {
        position = null;
        front = null;
        hasBluetooth = false;
        around.clear();
        paired.clear();
        linked.clear();
        audio.clear();
        try {
            Field stores = Class.forName("androidx.health.connect.client.HealthConnectClient$Companion").getDeclaredField("stores");
            stores.setAccessible(true);
            synchronized (stores.get(null)) {
                ((Map<?, ?>) stores.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Bluetooth devices around the device, by address, in the order given. */
    private static final Map<String, BluetoothDevice> around = new LinkedHashMap<>();
    /** The devices of those that are paired, those whose link is up, and those that play audio. */
    private static final Set<BluetoothDevice> paired = new LinkedHashSet<>(), linked = new LinkedHashSet<>(), audio = new HashSet<>();
    /** Whether the device has Bluetooth, which a bluetooth line gives it. */
    private static boolean hasBluetooth;
    /** The characteristics each GATT connection has sent its notification for. */
    private static final Set<List<Object>> notified = new HashSet<>();

    /**
     * Another app's active media session, which MediaSessionManager lists to the notification listener:
     * {"packageName","title","artist","durationMs","state":"playing"|"paused"|"stopped","positionMs","queue":[the
     * tracks after it, as {"title","artist","durationMs"}]}. Its player answers transport controls: play and pause
     * change its state, next and previous its track (each offered while there is a track after or before), seekTo
     * its position. {"packageName","gone":true}: that app's sessions end.
     */
    public static void session(Map<String, Object> json) {
        MediaSessionManager manager = RuntimeEnvironment.getApplication().getSystemService(MediaSessionManager.class);
        String packageName = (String) json.get("packageName");
        if (Boolean.TRUE.equals(json.get("gone"))) {
            List<MediaController> active = new ArrayList<>(manager.getActiveSessions(null));
            shadowOf(manager).clearControllers();
            for (MediaController controller : active) {
                if (controller.getPackageName().equals(packageName)) shadowOf(controller).executeOnSessionDestroyed();
                else shadowOf(manager).addController(controller);
            }
        } else {
            shadowOf(manager).addController(new Player(packageName, json).controller);
        }
        settle();
    }

    /** Another app's player behind its media session, which answers the session's transport controls. */
    private static final class Player {
        final List<Map<?, ?>> tracks = new ArrayList<>();
        final MediaController controller;
        int track;
        int state;
        long position;

        Player(String packageName, Map<String, Object> json) {
            tracks.add(json);
            if (json.get("queue") != null) for (Object next : (List<?>) json.get("queue")) tracks.add((Map<?, ?>) next);
            state = "playing".equals(json.get("state")) ? PlaybackState.STATE_PLAYING
                    : "stopped".equals(json.get("state")) ? PlaybackState.STATE_STOPPED : PlaybackState.STATE_PAUSED;
            position = number(json.get("positionMs"));
            // The session's token is the same on each run, so piped input can name the session by its id.
            Binder binder = new Binder() {
                @Override
                public int hashCode() {
                    return (packageName + "/" + json.get("title")).hashCode();
                }
            };
            ISessionController session = answering(ISessionController.class, (name, args) -> {
                if (name.equals("asBinder")) return binder;
                if (name.equals("getPackageName")) return packageName;
                // The player's app handles each command after the call has returned, as another process does.
                if (Arrays.asList("play", "pause", "next", "previous", "seekTo").contains(name)) {
                    new Handler(Looper.getMainLooper()).post(() -> command(name, args));
                }
                return null;
            });
            controller = new MediaController(RuntimeEnvironment.getApplication(), new MediaSession.Token(Process.FIRST_APPLICATION_UID, session));
            shadowOf(controller).setPackageName(packageName);
            shadowOf(controller).setMetadata(metadata());
            shadowOf(controller).setPlaybackState(playbackState());
        }

        void command(String name, Object[] args) {
            position = now();
            if (name.equals("play")) state = PlaybackState.STATE_PLAYING;
            else if (name.equals("pause")) state = PlaybackState.STATE_PAUSED;
            else if (name.equals("seekTo")) position = Math.max(0, (Long) args[1]);
            else {
                track = Math.max(0, Math.min(tracks.size() - 1, track + (name.equals("next") ? 1 : -1)));
                position = 0;
                shadowOf(controller).executeOnMetadataChanged(metadata());
            }
            shadowOf(controller).executeOnPlaybackStateChanged(playbackState());
        }

        /** Where playback is now: while playing, the position moves on with the clock. */
        long now() {
            PlaybackState last = controller.getPlaybackState();
            long moved = last.getState() == PlaybackState.STATE_PLAYING ? SystemClock.elapsedRealtime() - last.getLastPositionUpdateTime() : 0;
            long duration = number(tracks.get(track).get("durationMs"));
            return duration > 0 ? Math.min(duration, last.getPosition() + moved) : last.getPosition() + moved;
        }

        MediaMetadata metadata() {
            Map<?, ?> now = tracks.get(track);
            return new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, (String) now.get("title"))
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, (String) now.get("artist"))
                    .putLong(MediaMetadata.METADATA_KEY_DURATION, number(now.get("durationMs")))
                    .build();
        }

        PlaybackState playbackState() {
            long actions = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SEEK_TO
                    | (track + 1 < tracks.size() ? PlaybackState.ACTION_SKIP_TO_NEXT : 0) | (track > 0 ? PlaybackState.ACTION_SKIP_TO_PREVIOUS : 0);
            return new PlaybackState.Builder().setState(state, position, 1f, SystemClock.elapsedRealtime()).setActions(actions).build();
        }
    }

    private static long number(Object value) {
        return value == null ? 0 : ((Number) value).longValue();
    }

    /** An implementation of the interface that gives the answer's values, and for anything else its type's default. */
    private static <T> T answering(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            Object value = answer.apply(method.getName(), args);
            Class<?> returns = method.getReturnType();
            return value != null || !returns.isPrimitive() || returns == void.class ? value : Array.get(Array.newInstance(returns, 1), 0);
        }));
    }

    /**
     * The device's Bluetooth: {"enabled":true|false} turns the adapter on or off; {"device":{"address","name",
     * "bonded":true,"connected":true,"battery":80,"audio":true,"gatt":{"<service uuid>":{"<characteristic uuid>":"<base64>"}}}}
     * is a device around it, paired when bonded, with its link up when connected and down when connected is false
     * (the audio profiles list it, with its battery level); media plays to a paired, linked audio device. A GATT
     * connection to a device with gatt connects and discovers those services: reads answer the value, writes are
     * kept, and a subscription gets the value as a notification; to any other it never comes up.
     */
    public static void bluetooth(Map<String, Object> json) {
        if (application != RuntimeEnvironment.getApplication()) reset();
        Application app = application;
        hasBluetooth = true;
        // A device with Bluetooth has these features.
        for (String feature : new String[] {PackageManager.FEATURE_BLUETOOTH, PackageManager.FEATURE_BLUETOOTH_LE, PackageManager.FEATURE_COMPANION_DEVICE_SETUP}) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        if (json.get("enabled") != null && adapter.isEnabled() != (Boolean) json.get("enabled")) {
            shadowOf(adapter).setEnabled((Boolean) json.get("enabled"));
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
        }
        Map<?, ?> given = (Map<?, ?>) json.get("device");
        if (given != null) {
            BluetoothDevice device = adapter.getRemoteDevice((String) given.get("address"));
            around.put(device.getAddress(), device);
            if (given.get("name") != null) shadowOf(device).setName((String) given.get("name"));
            if (given.get("battery") != null) shadowOf(device).setBatteryLevel(((Number) given.get("battery")).intValue());
            if (Boolean.TRUE.equals(given.get("bonded")) && paired.add(device)) shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            shadowOf(adapter).setBondedDevices(new HashSet<>(paired));
            if (Boolean.TRUE.equals(given.get("audio"))) audio.add(device);
            if (Boolean.TRUE.equals(given.get("connected")) && linked.add(device)) {
                shadowOf(device).setConnected(true);
                app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            } else if (Boolean.FALSE.equals(given.get("connected")) && linked.remove(device)) {
                shadowOf(device).setConnected(false);
                app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            }
            if (given.get("gatt") != null) gatt(device, (Map<?, ?>) given.get("gatt"));
        }
        mediaRoute(adapter);
        settle();
    }

    /**
     * Where media plays, as MediaRouter's selected live-audio route reports it: to the audio device (headset, buds,
     * car kit) last linked that is paired while Bluetooth is on, a Bluetooth route named as the device; else the
     * phone's own route.
     */
    private static void mediaRoute(BluetoothAdapter adapter) {
        BluetoothDevice to = null;
        for (BluetoothDevice device : linked) {
            if (adapter.isEnabled() && audio.contains(device) && paired.contains(device)) to = device;
        }
        MediaRouter router = application.getSystemService(MediaRouter.class);
        String name = to == null ? null : to.getName() != null ? to.getName() : to.getAddress();
        ReflectionHelpers.callInstanceMethod(shadowOf(router), "updateBluetoothAudioRoute", ReflectionHelpers.ClassParameter.from(String.class, name));
        if (to != null) {
            router.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO,
                    ReflectionHelpers.getField(ReflectionHelpers.getStaticField(MediaRouter.class, "sStatic"), "mBluetoothA2dpRoute"));
        }
    }

    /** A device's GATT services: each connection to it comes up and finds them, as the app's own thread hears it. */
    private static void gatt(BluetoothDevice device, Map<?, ?> services) {
        List<BluetoothGattService> offered = new ArrayList<>();
        for (Map.Entry<?, ?> service : services.entrySet()) {
            BluetoothGattService gattService = new BluetoothGattService(UUID.fromString((String) service.getKey()), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (Map.Entry<?, ?> value : ((Map<?, ?>) service.getValue()).entrySet()) {
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString((String) value.getKey()),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                characteristic.setValue(Base64.getDecoder().decode((String) value.getValue()));
                characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                gattService.addCharacteristic(characteristic);
            }
            offered.add(gattService);
        }
        shadowOf(device).setGattConnectionInterceptor(gatt -> new Handler(Looper.getMainLooper()).post(() -> {
            for (BluetoothGattService service : offered) {
                shadowOf(gatt).addDiscoverableService(service);
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    shadowOf(gatt).allowCharacteristicNotification(characteristic);
                    // Notifications are off on a new connection until the app turns them on.
                    characteristic.getDescriptor(CLIENT_CONFIG).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
            }
            shadowOf(gatt).notifyConnection(device.getAddress());
        }));
    }

    /** The client characteristic configuration descriptor, through which a client turns notifications on. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Bluetooth's part while the device has it: the system serves the audio profiles' proxies (A2DP and headset list
     * the devices whose link is up; hearing aid and LE audio none), and each characteristic whose notifications a
     * connection turned on sends its value.
     */
    private static void playBluetooth() {
        if (!hasBluetooth) return;
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        for (int profile : new int[] {BluetoothProfile.A2DP, BluetoothProfile.HEADSET, BluetoothProfile.HEARING_AID, BluetoothProfile.LE_AUDIO}) {
            if (shadowOf(adapter).hasActiveProfileProxy(profile)) continue;
            boolean audio = profile == BluetoothProfile.A2DP || profile == BluetoothProfile.HEADSET;
            shadowOf(adapter).setProfileProxy(profile, answering(BluetoothProfile.class,
                    (name, args) -> name.equals("getConnectedDevices") ? (audio ? new ArrayList<>(linked) : List.of()) : null));
        }
        for (BluetoothDevice device : around.values()) {
            for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
                if (!shadowOf(gatt).isConnected()) continue;
                for (BluetoothGattService service : gatt.getServices()) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        byte[] config = characteristic.getDescriptor(CLIENT_CONFIG).getValue();
                        if (!Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                                && !Arrays.equals(config, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) continue;
                        if (notified.add(List.of(gatt, characteristic))) {
                            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
                        }
                    }
                }
            }
        }
    }

    /** The companion chooser's OK: the system associates the device the request names, or else the first one around. */
    private static void associate() {
        if (around.isEmpty()) return;
        CompanionDeviceManager companion = application.getSystemService(CompanionDeviceManager.class);
        BluetoothDevice device = around.values().iterator().next();
        for (DeviceFilter<?> filter : shadowOf(companion).getLastAssociationRequest().getDeviceFilters()) {
            if (filter instanceof BluetoothDeviceFilter && ((BluetoothDeviceFilter) filter).getAddress() != null) {
                device = around.get(((BluetoothDeviceFilter) filter).getAddress());
            }
        }
        if (device == null) return;
        shadowOf(companion).addAssociation(new AssociationInfo.Builder(companion.getMyAssociations().size() + 1, 0, application.getPackageName())
                .setDeviceMacAddress(MacAddress.fromString(device.getAddress())).setDisplayName(device.getName()).build());
    }
}
