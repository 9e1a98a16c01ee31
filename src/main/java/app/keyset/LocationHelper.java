/*
 * Gathers several unrelated roles that share six untyped Object slots. These are validating
 * setters plus buildParameters for AES and HMAC sizes, buildEvent for an EventRecord, and get()
 * for an EventUploader built from six Providers. They also include location permission, settings
 * and status checks, tracking of playback periods and their timelines, and tint and drawable
 * construction. What a slot holds is fixed by the role the instance was filled for, so casting it
 * to another role's type throws ClassCastException. The static helpers take all their state as
 * arguments.
 */
package app.keyset;

import app.automation.NodeTreeSnapshotter;
import app.bridge.EntryMapBuilder;
import app.bridge3.PlaybackController;
import app.collect.ImmutableList;
import app.collect.ImmutableMapView;
import app.monitor.LocationResultAction;
import app.text.LocationUpdates;
import callbacks.Supplier2;
import io.flutter.plugin.common.MethodChannel;
import clock.IndexedClock;
import colors.ColorMixer;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import di.scoped.ScopedProvider;
import com.google.android.datatransport.runtime.EncodedPayload;
import event.EventRecord;
import guard.SyncGuard;
import javax.inject.Provider;
import kotlin.collections.MapsKt;
import media.PeriodInfo;
import media.PlaybackSource;
import media.PlaybackTimeline;
import options.DefaultOptions;
import scheduler.EventUploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import source.PeriodId;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import app.logging.LogFormatter;
import transport.backend.BackendRegistry;
import kotlin.Pair;
import app.media.ArraysUtil;
import widget.DrawableLookup;
import widget.DrawableManager;
import widget.ThemeColorUtils;
import widget.TintStates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

public final class LocationHelper implements ScopedProvider {

    // Shared slots; what each one holds depends on the role the instance is used in.
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Object sixth;

    /**
     * Stores the six values in slot order with no checks. get() expects each to be a Provider:
     * context, backend registry, event store, work scheduler, executor, sync guard.
     */
    public LocationHelper(Object first, Object second, Object third,
            Object fourth, Object fifth, Object sixth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    /**
     * In its codec-configuration role the slots follow codecInfo, mediaFormat, format, surface,
     * crypto, flags, so third holds the track format.
     */
    public Object getFormat() {
        return third;
    }

    /**
     * Fills slots second to sixth and leaves first null. A null set is treated as empty, and
     * second keeps a read-only view that still reflects later changes to the caller's set.
     */
    public LocationHelper(Set set, String primaryName, String secondaryName) {
        Set allowed;
        if (set == null) {
            allowed = Collections.emptySet();
        } else {
            allowed = Collections.unmodifiableSet(set);
        }
        this.second = allowed;
        Map map = Collections.emptyMap();
        this.fourth = primaryName;
        this.fifth = secondaryName;
        this.sixth = DefaultOptions.DEFAULT;
        // Copying into a new HashSet before wrapping makes third a snapshot, so unlike second it
        // is unaffected by later changes to the caller's set.
        HashSet hashSet = new HashSet(allowed);
        Iterator iterator = map.values().iterator();
        if (iterator.hasNext()) {
            Object next = iterator.next();
            next.getClass();
            throw new ClassCastException();
        }
        this.third = Collections.unmodifiableSet(hashSet);
    }

    /**
     * Leaves every slot null for the builder roles. Setters fill slots one by one, and
     * buildParameters or buildEvent then reject any required slot still null.
     */
    public LocationHelper() {
    }

    /**
     * Linear scan that returns true on the first equal element. An empty array yields false, and a
     * null array throws NullPointerException.
     */
    public static boolean arrayContains(int[] values, int value) {
        for (int candidate : values) {
            if (candidate == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a four-state list for a button background. ColorStateList uses the first state set
     * that matches, so disabled comes first and EMPTY_STATE_SET last as the catch-all returning
     * baseColor. Pressed and focused both get the highlight composited over baseColor.
     */
    public static ColorStateList createButtonColorStateList(Context context, int baseColor) {
        int[] colors = new int[4];
        int highlightColor = ThemeColorUtils.getThemeAttrColor(context, 2130903137);
        colors[0] = ThemeColorUtils.getDisabledThemeAttrColor(context, 2130903135);
        int[][] states = new int[4][];
        states[0] = ThemeColorUtils.DISABLED_STATE_SET;
        states[1] = ThemeColorUtils.PRESSED_STATE_SET;
        int pressedColor = ColorMixer.compositeColors(highlightColor, baseColor);
        states[2] = ThemeColorUtils.FOCUSED_STATE_SET;
        int focusedColor = ColorMixer.compositeColors(highlightColor, baseColor);
        states[3] = ThemeColorUtils.EMPTY_STATE_SET;
        colors[1] = pressedColor;
        colors[2] = focusedColor;
        colors[3] = baseColor;
        return new ColorStateList(states, colors);
    }

    public static final void handleLocation(NodeTreeSnapshotter snapshotter, MethodChannel.Result result, LocationHelper helper,
            boolean flag, Location location) {
        if (location != null) {
            // Age of the fix in milliseconds on the elapsed-realtime clock. For example, a fix
            // taken 2,500,000,000 ns earlier gives 2500. A timestamp ahead of the clock gives a
            // negative age, which the check below rejects.
            long ageMillis = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            double accuracy = location.getAccuracy();
            boolean hasAccuracy = location.hasAccuracy();
            // Only a fix at most 60 s old with finite, in-range coordinates and a valid accuracy is passed on.
            if (0L <= ageMillis && ageMillis < 60001L
                    && Math.abs(latitude) <= Double.MAX_VALUE
                    && Math.abs(longitude) <= Double.MAX_VALUE
                    && -90.0 <= latitude && latitude <= 90.0
                    && -180.0 <= longitude && longitude <= 180.0
                    && hasAccuracy
                    && Math.abs(accuracy) <= Double.MAX_VALUE
                    && accuracy >= 0.0) {
                // Reached only when every check passes. A null, stale or out-of-range fix makes
                // this method return without notifying anyone.
                notifyLocationResult(snapshotter, result, helper,
                        flag, location,
                        "LOCATION_TIMEOUT",
                        "\u5b9a\u4f4d\u8d85\u65f6\uff0c\u8bf7\u5230\u4fe1\u53f7\u826f\u597d\u7684\u4f4d\u7f6e\u91cd\u8bd5");
            }
        }
    }

    /**
     * Only the first call per snapshotter delivers. That call sets ready, cancels every pending
     * Supplier2, clears the list, stops the LocationUpdates held in snapshotter.context and then
     * delivers. Later calls still build an action but return at the ready check.
     */
    public static final void notifyLocationResult(NodeTreeSnapshotter snapshotter, MethodChannel.Result result, LocationHelper helper,
            boolean flag, Location location, String code, String message) {
        LocationResultAction resultAction = new LocationResultAction(location, result, code, message, helper, flag);
        ArrayList pending = (ArrayList) snapshotter.cache;
        // Checked before anything changes, so a result arriving after the first is dropped and the
        // pending list is left alone.
        if (snapshotter.ready) {
            return;
        }
        snapshotter.ready = true;
        int size = pending.size();
        int index = 0;
        while (index < size) {
            Object item = pending.get(index);
            index++;
            Supplier2 supplier = (Supplier2) item;
            // Each cancel failure is swallowed so one failing supplier cannot stop the rest from
            // being cancelled or the result from being delivered.
            try {
                supplier.cancel();
            } catch (Exception unused) {
            }
        }
        pending.clear();
        ((LocationUpdates) snapshotter.context).stop();
        resultAction.deliver();
    }

    /**
     * Picks the queued period the controller is currently in. On an empty timeline the current uid
     * is null, so no entry can match. The next ad group comes from the content position less the
     * period's window offset, or is -1 while an ad plays. The earliest matching queue entry wins.
     */
    public static PeriodId findMatchingPeriod(PlaybackSource source, ImmutableList queue, PeriodId fallback,
            PeriodInfo period) {
        PlaybackController controller = (PlaybackController) source;
        PlaybackTimeline timeline = controller.getTimeline();
        int periodIndex = controller.getPeriodIndex();
        Object periodUid = timeline.isEmpty() ? null : timeline.getUidOfPeriod(periodIndex);
        int adGroupIndex =
            (!controller.isPlayingAd() && !timeline.isEmpty())
                ? timeline
                    .getPeriod(periodIndex, period, false)
                    .getAdGroupIndexAfterPositionUs(ArraysUtil.toMicros(controller.getContentPosition()) - period.windowOffsetUs)
                : -1;
        for (int i = 0; i < queue.size(); i++) {
            PeriodId candidate = (PeriodId) queue.get(i);
            if (isPeriodMatch(candidate, periodUid, controller.isPlayingAd(), controller.getAdGroupIndex(),
                    controller.getAdIndexInGroup(), adGroupIndex)) {
                return candidate;
            }
        }
        // fallback is tried only when the queue is empty. With a non-empty queue and no match, the
        // result is null even if fallback would match.
        if (queue.isEmpty()
            && fallback != null
            && isPeriodMatch(fallback, periodUid, controller.isPlayingAd(), controller.getAdGroupIndex(),
                    controller.getAdIndexInGroup(), adGroupIndex)) {
            return fallback;
        }
        return null;
    }

    /**
     * Builds a three-layer drawable dimenId pixels square. A source that is already a
     * BitmapDrawable of exactly that size is reused. Any other source is drawn into a new
     * ARGB_8888 bitmap; for example, with a 48-pixel dimension a 24x24 icon is drawn at 48x48
     * through setBounds.
     */
    public static LayerDrawable createLayerDrawable(
        DrawableLookup lookup, Context context, int dimenId) {
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(dimenId);
        Drawable backgroundSource = lookup.getDrawable(context, 2131165247);
        Drawable secondarySource = lookup.getDrawable(context, 2131165248);
        BitmapDrawable background;
        BitmapDrawable progress;
        if (backgroundSource instanceof BitmapDrawable
                && backgroundSource.getIntrinsicWidth() == dimensionPixelSize
                && backgroundSource.getIntrinsicHeight() == dimensionPixelSize) {
            background = (BitmapDrawable) backgroundSource;
            progress = new BitmapDrawable(background.getBitmap());
        } else {
            Bitmap bitmap =
                Bitmap.createBitmap(
                    dimensionPixelSize,
                    dimensionPixelSize,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            backgroundSource.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            backgroundSource.draw(canvas);
            background = new BitmapDrawable(bitmap);
            progress = new BitmapDrawable(bitmap);
        }
        // Only the progress layer repeats horizontally. It is a separate BitmapDrawable from the
        // background in both branches, so the background keeps its own tile mode.
        progress.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable secondary;
        if (secondarySource instanceof BitmapDrawable
                && secondarySource.getIntrinsicWidth() == dimensionPixelSize
                && secondarySource.getIntrinsicHeight() == dimensionPixelSize) {
            secondary = (BitmapDrawable) secondarySource;
        } else {
            Bitmap bitmap =
                Bitmap.createBitmap(
                    dimensionPixelSize,
                    dimensionPixelSize,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            secondarySource.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            secondarySource.draw(canvas);
            secondary = new BitmapDrawable(bitmap);
        }
        LayerDrawable layerDrawable =
            new LayerDrawable(
                new Drawable[] {
                    background, secondary, progress
                });
        // The ids let a progress bar find each layer by role. Index order also sets drawing order,
        // with background at the bottom and progress on top.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * The uid must equal the current one; equals on the entry's uid gives false for a null current
     * uid. While an ad plays, ad group and index in group must both match. Otherwise the entry
     * must be content (ad group -1) with a matching next ad group. For example, with next ad group
     * 2, an entry with ad group -1 and next group 2 matches, while one with ad group 0 does not.
     */
    public static boolean isPeriodMatch(
            PeriodId periodId, Object periodUid, boolean playingAd, int adGroupIndex, int adIndexInGroup,
            int nextAdGroupIndex) {
        Object uid = periodId.uid;
        int groupIndex = periodId.adGroupIndex;
        if (!uid.equals(periodUid)) {
            return false;
        }
        return (playingAd && groupIndex == adGroupIndex && periodId.adIndexInGroup == adIndexInGroup)
                || (!playingAd && groupIndex == -1 && periodId.nextAdGroupIndex == nextAdGroupIndex);
    }

    /**
     * mutate() is called first so the filter lands on this drawable's own state rather than on
     * state shared with others loaded from the same resource. A null mode falls back to
     * DrawableManager.DEFAULT_MODE, and the filter lookup holds the DrawableManager class lock.
     */
    public static void tintDrawable(
        Drawable drawable, int color, PorterDuff.Mode mode) {
        int[] states = TintStates.VALUES;
        Drawable mutated = drawable.mutate();
        if (mode == null) {
            mode = DrawableManager.DEFAULT_MODE;
        }
        PorterDuff.Mode defaultMode = DrawableManager.DEFAULT_MODE;
        PorterDuffColorFilter filter;
        synchronized (DrawableManager.class) {
            filter = DrawableLookup.getPorterDuffColorFilter(color, mode);
        }
        mutated.setColorFilter(filter);
    }

    /**
     * The metadata map in sixth must be set first, or this throws IllegalStateException. A
     * repeated key replaces the earlier value.
     */
    public void addMetadata(String key, String value) {
        HashMap map = (HashMap) this.sixth;
        if (map == null) {
            throw new IllegalStateException("Property \"autoMetadata\" has not been set");
        }
        map.put(key, value);
    }

    /**
     * A null period is skipped. A period still present in the new timeline maps to that timeline;
     * otherwise the one stored in third by the previous updateTimelines is kept. A period found in
     * neither is left out.
     */
    public void addTimelineForPeriod(EntryMapBuilder builder, PeriodId periodId, PlaybackTimeline timeline) {
        if (periodId == null) {
            return;
        }
        if (timeline.getIndexOfPeriod(periodId.uid) != -1) {
            builder.put(periodId, timeline);
            return;
        }
        PlaybackTimeline stored = (PlaybackTimeline) ((ImmutableMapView) this.third).get(periodId);
        if (stored != null) {
            builder.put(periodId, stored);
        }
    }

    /**
     * Android Q (API 29) introduced the separate background location permission, so on earlier
     * versions this is always true.
     */
    public boolean hasBackgroundPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isPermissionGranted("android.permission.ACCESS_BACKGROUND_LOCATION");
    }

    /**
     * Checks that all six slots are set and reports only the first missing one, in slot order. It
     * then caps the tag size by the hash's output length. Key, IV and lower tag bounds are
     * enforced only by the int setters, not here.
     */
    public TextUtils2 buildParameters() throws GeneralSecurityException {
        Integer aesKeySize = (Integer) this.first;
        if (aesKeySize == null) {
            throw new GeneralSecurityException("AES key size is not set");
        }
        if (((Integer) this.second) == null) {
            throw new GeneralSecurityException("HMAC key size is not set");
        }
        if (((Integer) this.third) == null) {
            throw new GeneralSecurityException("iv size is not set");
        }
        Integer tagSize = (Integer) this.fourth;
        if (tagSize == null) {
            throw new GeneralSecurityException("tag size is not set");
        }
        if (((HashVariant) this.fifth) == null) {
            throw new GeneralSecurityException("hash type is not set");
        }
        if (((HashVariant) this.sixth) == null) {
            throw new GeneralSecurityException("variant is not set");
        }
        // For example, a 32-byte tag passes with SHA256 but fails with SHA1, whose limit is 20.
        // Each limit equals that hash's output size in bytes.
        int tagBytes = tagSize.intValue();
        if (((HashVariant) this.fifth) == HashVariant.SHA1) {
            if (tagBytes > 20) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize));
            }
        } else if (((HashVariant) this.fifth) == HashVariant.SHA224) {
            if (tagBytes > 28) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize));
            }
        } else if (((HashVariant) this.fifth) == HashVariant.SHA256) {
            if (tagBytes > 32) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize));
            }
        } else if (((HashVariant) this.fifth) == HashVariant.SHA384) {
            if (tagBytes > 48) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize));
            }
        } else {
            // Any other HashVariant ends here as unknown, such as TINK_1 or a newly built SHA1
            // instance, since matching is by reference.
            if (((HashVariant) this.fifth) != HashVariant.SHA512) {
                throw new GeneralSecurityException("unknown hash type; must be SHA1, SHA224, SHA256, SHA384 or SHA512");
            }
            if (tagBytes > 64) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize));
            }
        }
        // The variant from sixth is passed before the hash from fifth, the reverse of slot order.
        return new TextUtils2(aesKeySize, (Integer) this.second, (Integer) this.third, (Integer) this.fourth,
                (HashVariant) this.sixth, (HashVariant) this.fifth);
    }

    /**
     * Names every missing required property in one message instead of stopping at the first.
     * first, the Integer code, is optional and may stay null.
     */
    public EventRecord buildEvent() {
        String missing = (String) this.second == null ? " transportName" : "";
        if (((EncodedPayload) this.third) == null) {
            missing = missing.concat(" encodedPayload");
        }
        if (((Long) this.fourth) == null) {
            missing = LogFormatter.join(missing, " eventMillis");
        }
        if (((Long) this.fifth) == null) {
            missing = LogFormatter.join(missing, " uptimeMillis");
        }
        if (((HashMap) this.sixth) == null) {
            missing = LogFormatter.join(missing, " autoMetadata");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new EventRecord((String) this.second, (Integer) this.first, (EncodedPayload) this.third,
                (Long) this.fourth, (Long) this.fifth, (HashMap) this.sixth);
    }

    /**
     * Fetches each dependency from its Provider in slot order on every call. It builds a new
     * EventUploader with a new IndexedClock, so two calls return distinct uploaders. Whether their
     * dependencies are shared depends on the providers.
     */
    @Override
    public Object get() {
        Context context = (Context) ((Provider) this.first).get();
        BackendRegistry backendRegistry = (BackendRegistry) ((Provider) this.second).get();
        EventStore eventStore = (EventStore) ((Provider) this.third).get();
        WorkScheduler workScheduler = (WorkScheduler) ((Provider) this.fourth).get();
        Executor executor = (Executor) ((Provider) this.fifth).get();
        SyncGuard syncGuard = (SyncGuard) ((Provider) this.sixth).get();
        IndexedClock clock = new IndexedClock(10);
        return new EventUploader(context, backendRegistry, eventStore, workScheduler, executor, syncGuard, clock);
    }

    /**
     * Either coarse or fine permission is enough; fine is checked only when coarse is denied.
     */
    public boolean hasLocationPermission() {
        return isPermissionGranted("android.permission.ACCESS_COARSE_LOCATION")
                || isPermissionGranted("android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * Maps a drawable id to its tint list, or null when none applies. Fixed ids are tested first,
     * then membership in the int arrays in second, fifth and sixth, then one last fixed id. An id
     * that is both fixed and listed therefore gets the fixed result, and a null array throws when
     * reached.
     */
    public ColorStateList getTintList(Context context, int resId) {
        if (resId == 2131165204) {
            return ContextCompat.getColorStateList(context, 2131034133);
        }
        if (resId == 2131165250) {
            return ContextCompat.getColorStateList(context, 2131034136);
        }
        if (resId == 2131165249) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList thumbColors =
                    ThemeColorUtils.getThemeAttrColorStateList(context, 2130903143);
            // A stateful themed list supplies its own disabled and default colors. Otherwise the
            // disabled color is derived from the same attribute, and the plain attribute color
            // becomes the default.
            if (thumbColors != null && thumbColors.isStateful()) {
                int[] disabledStates = ThemeColorUtils.DISABLED_STATE_SET;
                states[0] = disabledStates;
                colors[0] = thumbColors.getColorForState(disabledStates, 0);
                states[1] = ThemeColorUtils.CHECKED_STATE_SET;
                colors[1] = ThemeColorUtils.getThemeAttrColor(context, 2130903136);
                states[2] = ThemeColorUtils.EMPTY_STATE_SET;
                colors[2] = thumbColors.getDefaultColor();
            } else {
                states[0] = ThemeColorUtils.DISABLED_STATE_SET;
                colors[0] = ThemeColorUtils.getDisabledThemeAttrColor(context, 2130903143);
                int[] checkedStates = ThemeColorUtils.CHECKED_STATE_SET;
                states[1] = checkedStates;
                colors[1] = ThemeColorUtils.getThemeAttrColor(context, 2130903136);
                states[2] = ThemeColorUtils.EMPTY_STATE_SET;
                colors[2] = ThemeColorUtils.getThemeAttrColor(context, 2130903143);
            }
            return new ColorStateList(states, colors);
        }
        if (resId == 2131165192) {
            return createButtonColorStateList(context, ThemeColorUtils.getThemeAttrColor(context, 2130903135));
        }
        if (resId == 2131165186) {
            return createButtonColorStateList(context, 0);
        }
        if (resId == 2131165191) {
            return createButtonColorStateList(context, ThemeColorUtils.getThemeAttrColor(context, 2130903133));
        }
        if (resId == 2131165245 || resId == 2131165246) {
            return ContextCompat.getColorStateList(context, 2131034135);
        }
        if (arrayContains((int[]) this.second, resId)) {
            return ThemeColorUtils.getThemeAttrColorStateList(context, 2130903138);
        }
        if (arrayContains((int[]) this.fifth, resId)) {
            return ContextCompat.getColorStateList(context, 2131034132);
        }
        if (arrayContains((int[]) this.sixth, resId)) {
            return ContextCompat.getColorStateList(context, 2131034131);
        }
        if (resId == 2131165242) {
            return ContextCompat.getColorStateList(context, 2131034134);
        }
        return null;
    }

    /**
     * Reads the Context in second. A result of 0 is PermissionChecker.PERMISSION_GRANTED, and any
     * other result counts as not granted.
     */
    public boolean isPermissionGranted(String permission) {
        return PermissionChecker.checkSelfPermission((Context) this.second, permission) == 0;
    }

    /**
     * Returns false without starting anything when activity is null. Otherwise it opens either the
     * system location settings or this app's details page, built from the Context in second.
     */
    public boolean openSettings(Activity activity, boolean locationSource) {
        if (activity == null) {
            return false;
        }
        Intent intent =
            locationSource
                ? new Intent("android.settings.LOCATION_SOURCE_SETTINGS")
                : new Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + ((Context) this.second).getPackageName()));
        activity.startActivity(intent);
        return true;
    }

    /**
     * From Android P (API 28), the manager's single location switch decides. Earlier, either the
     * gps or the network provider counts. A null manager or any exception gives false.
     */
    public boolean isLocationServiceEnabled() {
        LocationManager locationManager = (LocationManager) this.third;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return locationManager != null && locationManager.isLocationEnabled();
            }
            if (locationManager != null && locationManager.isProviderEnabled("gps")) {
                return true;
            }
            return locationManager != null && locationManager.isProviderEnabled("network");
        } catch (Exception unused) {
            return false;
        }
    }

    // The location role's names for the slots (ServiceHolder): second holds the context, third the
    // LocationManager, fourth the main-thread handler, fifth the cancel action of each in-flight
    // callId, sixth the result of an open permission request and first that request's code.
    public Context getHolder() {
        return (Context) this.second;
    }

    public void setHolder(Context holder) {
        this.second = holder;
    }

    public LocationManager getLocationManager() {
        return (LocationManager) this.third;
    }

    public void setLocationManager(LocationManager locationManager) {
        this.third = locationManager;
    }

    public android.os.Handler getHandler() {
        return (android.os.Handler) this.fourth;
    }

    public void setHandler(android.os.Handler handler) {
        this.fourth = handler;
    }

    @SuppressWarnings("unchecked")
    public Map<String, kotlin.jvm.functions.Function0<kotlin.Unit>> getHashType() {
        return (Map<String, kotlin.jvm.functions.Function0<kotlin.Unit>>) this.fifth;
    }

    public void setHashType(Map<String, kotlin.jvm.functions.Function0<kotlin.Unit>> pending) {
        this.fifth = pending;
    }

    public MethodChannel.Result getVariant() {
        return (MethodChannel.Result) this.sixth;
    }

    public void setVariant(MethodChannel.Result pending) {
        this.sixth = pending;
    }

    public Integer getAesKeySize() {
        return (Integer) this.first;
    }

    /**
     * Stores any Integer, including null, without the range check of setAesKeySize(int); in the
     * location role it holds the request code. A plain int argument selects the int overload, so
     * only a boxed Integer reaches this one.
     */
    public void setAesKeySize(Integer requestCode) {
        this.first = requestCode;
    }

    public boolean hasForegroundPermission() {
        return hasLocationPermission();
    }

    public boolean hasPermission(String permission) {
        return isPermissionGranted(permission);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getStatusMap() {
        return (Map<String, Object>) locationStatus();
    }

    /** ServiceHolder's name for {@link #notifyLocationResult}. */
    public static void failRequest(NodeTreeSnapshotter request, MethodChannel.Result result, LocationHelper helper,
            boolean flag, Location location, String code, String message) {
        notifyLocationResult(request, result, helper, flag, location, code, message);
    }

    /**
     * Only 16, 24 or 32 pass. For example, 20 throws and leaves first unchanged.
     */
    public void setAesKeySize(int size) throws InvalidAlgorithmParameterException {
        if (size == 16 || size == 24 || size == 32) {
            this.first = Integer.valueOf(size);
        } else {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", Integer.valueOf(size)));
        }
    }

    public void setHmacKeySize(int size) throws InvalidAlgorithmParameterException {
        if (size < 16) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; HMAC key must be at least 16 bytes", Integer.valueOf(size)));
        }
        this.second = Integer.valueOf(size);
    }

    public void setIvSize(int size) throws GeneralSecurityException {
        if (size < 12 || size > 16) {
            throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; IV size must be between 12 and 16 bytes", Integer.valueOf(size)));
        }
        this.third = Integer.valueOf(size);
    }

    /**
     * Only the lower bound is checked here; buildParameters later caps the size by the chosen
     * hash.
     */
    public void setTagSize(int size) throws GeneralSecurityException {
        if (size >= 10) {
            this.fourth = Integer.valueOf(size);
        } else {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", Integer.valueOf(size)));
        }
    }

    /**
     * supportedOnDevice only tells whether third holds a LocationManager. isApproximate is true
     * whenever fine permission is missing, including when no location permission is granted at
     * all. The Kotlin mapOf keeps the pairs in insertion order.
     */
    public Map locationStatus() {
        Boolean supported = ((LocationManager) this.third) != null;
        return MapsKt.mapOf(
            new Pair("supportedOnDevice", supported),
            new Pair(
                "permissionState",
                hasLocationPermission() ? "granted" : "denied"),
            new Pair("serviceState", isLocationServiceEnabled() ? "enabled" : "unavailable"),
            new Pair("foregroundGranted", Boolean.valueOf(hasLocationPermission())),
            new Pair("backgroundGranted", Boolean.valueOf(hasBackgroundPermission())),
            new Pair("serviceEnabled", Boolean.valueOf(isLocationServiceEnabled())),
            new Pair("isApproximate", Boolean.valueOf(!isPermissionGranted("android.permission.ACCESS_FINE_LOCATION"))));
    }

    /**
     * Rebuilds the period-to-timeline map from scratch, so untracked periods drop out. The old map
     * in third is read during the additions and replaced only at the end. With an empty queue,
     * fifth, sixth and fourth are added in that order, each skipped when equal to one already
     * added. Otherwise each queued period is added, plus fourth when not queued.
     */
    public void updateTimelines(PlaybackTimeline timeline) {
        EntryMapBuilder builder = new EntryMapBuilder(4, 1);
        if (((ImmutableList) this.second).isEmpty()) {
            addTimelineForPeriod(builder, (PeriodId) this.fifth, timeline);
            if (!Objects.equals((PeriodId) this.sixth, (PeriodId) this.fifth)) {
                addTimelineForPeriod(builder, (PeriodId) this.sixth, timeline);
            }
            if (!Objects.equals((PeriodId) this.fourth, (PeriodId) this.fifth)
                    && !Objects.equals((PeriodId) this.fourth, (PeriodId) this.sixth)) {
                addTimelineForPeriod(builder, (PeriodId) this.fourth, timeline);
            }
        } else {
            for (int i = 0; i < ((ImmutableList) this.second).size(); i++) {
                addTimelineForPeriod(builder, (PeriodId) ((ImmutableList) this.second).get(i), timeline);
            }
            if (!((ImmutableList) this.second).contains((PeriodId) this.fourth)) {
                addTimelineForPeriod(builder, (PeriodId) this.fourth, timeline);
            }
        }
        this.third = builder.build(true);
    }
}
