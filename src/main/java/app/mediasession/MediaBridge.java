/*
 * Bridges a Flutter method channel and event channel to Android media sessions, so the app can
 * list players, follow one chosen session and send transport commands to it. The caller assigns
 * the public fields, then registers the bridge as the handler for both channels. Selection stores
 * the attached MediaController, its id and package, and registers a MediaSessionCallback on the
 * main handler. Every later control or refresh first re-resolves that session against the live
 * session list, so a player that recreated its session can be rebound. State maps are answered
 * directly on the method channel and also pushed to the event sink while a listener is attached.
 */
package app.mediasession;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import androidx.core.app.NotificationManagerCompat;

/**
 * Handles both channel roles: onMethodCall answers requests, while onListen and onCancel manage
 * the single event sink that pushState writes to.
 */
public final class MediaBridge
        implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    // Assigned by the owner of this bridge; the class has no constructor of its own.
    public String sessionId;
    /**
     * Package of the attached session; resolveSession uses it to find a replacement session when
     * the stored id no longer matches any active one.
     */
    public String sessionPackage;
    /**
     * Cast to Context wherever it is used, for package manager queries, the cache directory and
     * starting activities.
     */
    public Object context;
    /**
     * Cast to MediaSessionManager and queried only through getActiveSessions2.
     */
    public Object sessionManager;
    /**
     * Cast to Handler; session callbacks run on it, control retries are posted to it, and dispose
     * drops everything still queued on it.
     */
    public Object mainHandler;
    /**
     * Passed as the ComponentName to getActiveSessions, which requires the notification listener
     * component of this app.
     */
    public Comparable componentName;
    /**
     * Set by onListen and cleared by onCancel and dispose; while it is null, pushState sends
     * nothing.
     */
    public Object eventSink;
    /**
     * The attached MediaController, or null when nothing is selected; attachController and
     * detachController are the only methods here that set it.
     */
    public Object controller;
    /**
     * Cleared and detached from its handler in dispose.
     */
    public Object methodChannel;
    /**
     * Holds the EventChannel; dispose removes its stream handler and clears this field.
     */
    public Object compatSession;
    /**
     * The MediaSessionCallback registered on the current controller, kept so it can be
     * unregistered before the controller is replaced or dropped.
     */
    public Object controllerCallback;

    // Replaces the arguments selected by defaultsMask with their defaults before building the result.
    public static Map buildControlResult(
            final MediaBridge bridge,
            final boolean success,
            final String message,
            final MediaController session,
            final String reasonCode,
            final int confirmationAttempts,
            final long confirmationElapsedMs,
            final boolean rebound,
            final int defaultsMask) {
        // Each mask bit swaps one argument for a default: 0x4 uses the bridge's attached
        // controller, 0x10 zero attempts, 0x20 zero elapsed time, 0x40 rebound false. Mask 116 is
        // 0x40|0x20|0x10|0x4, so all four defaults apply; mask 48 is 0x20|0x10, so only the
        // counters are zeroed and the session and rebound flag pass through as given.
        return bridge.buildResult(
                success,
                message,
                (defaultsMask & 4) != 0 ? (MediaController) bridge.controller : session,
                reasonCode,
                (defaultsMask & 0x10) != 0 ? 0 : confirmationAttempts,
                (defaultsMask & 0x20) != 0 ? 0L : confirmationElapsedMs,
                (defaultsMask & 0x40) != 0 ? false : rebound);
    }

    /**
     * Builds the session id as package, colon, and the token hash in unsigned hex; a hash of -1
     * gives "ffffffff", so ids are never negative strings. The same id is compared in
     * selectSession and resolveSession, so both must keep this format.
     */
    public static String sessionIdOf(final MediaController session) {
        return session.getPackageName() + ":" + Integer.toUnsignedString(session.getSessionToken().hashCode(), 16);
    }

    /**
     * True when any bit of action is set in actions.
     */
    public static boolean hasFlag(final long actions, final long action) {
        return (actions & action) != 0L;
    }

    /**
     * Reads playback state and metadata once and turns them into a PlaybackSnapshot, treating a
     * missing state or missing metadata as empty values rather than errors.
     */
    public static PlaybackSnapshot snapshotOf(final MediaController session) {
        final var playbackState = session.getPlaybackState();
        final var metadata = session.getMetadata();
        // A session without playback state starts at position zero, and a negative reported
        // position is clamped to zero.
        long position = playbackState != null ? playbackState.getPosition() : 0L;
        if (position < 0L) {
            position = 0L;
        }
        // While playing, the stored position is stale by the time since the last update, so it is
        // projected forward by speed times elapsed milliseconds. Example: position 10000, speed
        // 1.0, last update 2000 ms ago gives 12000.
        if (playbackState != null
                && playbackState.getState() == PlaybackState.STATE_PLAYING
                && playbackState.getLastPositionUpdateTime() > 0L) {
            final long elapsed = SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime();
            final double estimated = playbackState.getPlaybackSpeed() * elapsed + position;
            if (Double.isNaN(estimated)) {
                throw new IllegalArgumentException("Cannot round NaN value.");
            }
            // A negative speed can project below zero, so the rounded value is clamped again.
            position = Math.round(estimated);
            if (position < 0L) {
                position = 0L;
            }
        }
        // Title prefers the plain title key and falls back to the display title; both missing
        // leaves null.
        String title = null;
        if (metadata != null) {
            final CharSequence text = metadata.getText("android.media.metadata.TITLE");
            if (text != null) {
                title = text.toString();
            } else {
                final CharSequence displayTitle = metadata.getText("android.media.metadata.DISPLAY_TITLE");
                if (displayTitle != null) {
                    title = displayTitle.toString();
                }
            }
        }
        // Artist prefers the artist key and falls back to the display subtitle.
        String artist = null;
        if (metadata != null) {
            final CharSequence text = metadata.getText("android.media.metadata.ARTIST");
            if (text != null) {
                artist = text.toString();
            } else {
                final CharSequence displaySubtitle = metadata.getText("android.media.metadata.DISPLAY_SUBTITLE");
                if (displaySubtitle != null) {
                    artist = displaySubtitle.toString();
                }
            }
        }
        String album = null;
        if (metadata != null) {
            final CharSequence text = metadata.getText("android.media.metadata.ALBUM");
            if (text != null) {
                album = text.toString();
            }
        }
        // Missing metadata or a negative duration both become zero.
        long duration = metadata != null ? metadata.getLong("android.media.metadata.DURATION") : 0L;
        if (duration < 0L) {
            duration = 0L;
        }
        // A blank media id counts as absent so the fallback below is used instead.
        String trackIdentity = metadata != null ? metadata.getString("android.media.metadata.MEDIA_ID") : null;
        if (trackIdentity != null && StringsKt.isBlank(trackIdentity)) {
            trackIdentity = null;
        }
        // Without a media id the identity is composed from package, title, artist and duration,
        // with missing text as empty. Example: package "com.x", title "Song", no artist, duration
        // 180000 gives "com.x:Song::180000". The result is never null, which currentCoverUri
        // relies on when hashing it.
        if (trackIdentity == null) {
            trackIdentity = session.getPackageName() + ":" + (title == null ? "" : title) + ":"
                    + (artist != null ? artist : "") + ":" + duration;
        }
        final Integer state = playbackState != null ? playbackState.getState() : null;
        // No playback state reads as "ready"; stopped maps to "completed", all transitional states
        // to "buffering", and any other state to "ready".
        final String phase = state == null ? "ready" : switch (state) {
            case PlaybackState.STATE_PLAYING -> "playing";
            case PlaybackState.STATE_PAUSED -> "paused";
            case PlaybackState.STATE_BUFFERING,
                    PlaybackState.STATE_CONNECTING,
                    PlaybackState.STATE_SKIPPING_TO_NEXT,
                    PlaybackState.STATE_SKIPPING_TO_PREVIOUS,
                    PlaybackState.STATE_SKIPPING_TO_QUEUE_ITEM -> "buffering";
            case PlaybackState.STATE_STOPPED -> "completed";
            default -> "ready";
        };
        final long actions = playbackState != null ? playbackState.getActions() : 0L;
        return new PlaybackSnapshot(phase, position, duration, title, artist, album, trackIdentity, actions);
    }

    /**
     * Maps a channel action name to the PlaybackState flags that permit it. Play and pause also
     * count as supported when only the combined play-pause flag is set, seekBy depends on the
     * seek-to flag because it is carried out as a seek, and unknown names are never supported.
     */
    public static boolean isActionSupported(final String action, final long actions) {
        return switch (action) {
            case "play" -> hasFlag(actions, PlaybackState.ACTION_PLAY) ||
                    hasFlag(actions, PlaybackState.ACTION_PLAY_PAUSE);
            case "pause" -> hasFlag(actions, PlaybackState.ACTION_PAUSE) ||
                    hasFlag(actions, PlaybackState.ACTION_PLAY_PAUSE);
            case "next" -> hasFlag(actions, PlaybackState.ACTION_SKIP_TO_NEXT);
            case "previous" -> hasFlag(actions, PlaybackState.ACTION_SKIP_TO_PREVIOUS);
            case "seekTo", "seekBy" -> hasFlag(actions, PlaybackState.ACTION_SEEK_TO);
            default -> false;
        };
    }

    /**
     * Checks that this app's package is an enabled notification listener before querying, and
     * throws SecurityException otherwise; callers catch that exception to report the missing
     * access.
     */
    public List<MediaController> getActiveSessions2() {
        final var appContext = (Context) context;
        final Set enabled = NotificationManagerCompat.getEnabledListenerPackages(appContext);
        if (!enabled.contains(appContext.getPackageName())) {
            throw new SecurityException("notification access required");
        }
        return ((MediaSessionManager) sessionManager).getActiveSessions((ComponentName) componentName);
    }

    /**
     * Unregisters the previous callback before replacing the controller; skipping that would leave
     * the old session still calling into this bridge. The new callback is registered on the main
     * handler and stored for the next detach.
     */
    public void attachController(final MediaController session) {
        final var callback = (MediaSessionCallback) controllerCallback;
        if (callback != null) {
            final var current = (MediaController) controller;
            if (current != null) {
                current.unregisterCallback(callback);
            }
        }
        controller = session;
        sessionId = sessionIdOf(session);
        sessionPackage = session.getPackageName();
        final var newCallback = new MediaSessionCallback(this, session);
        session.registerCallback(newCallback, (Handler) mainHandler);
        controllerCallback = newCallback;
    }

    /**
     * Unregisters the callback from the current controller, then clears all four selection fields,
     * so resolveSession afterwards returns null until something is selected again.
     */
    public void detachController() {
        final var callback = (MediaSessionCallback) controllerCallback;
        if (callback != null) {
            final var current = (MediaController) controller;
            if (current != null) {
                current.unregisterCallback(callback);
            }
        }
        controllerCallback = null;
        controller = null;
        sessionId = null;
        sessionPackage = null;
    }

    /**
     * Builds the control reply map in insertion order; state is null when no session is given.
     */
    public Map<String, Object> buildResult(
            final boolean success,
            final String message,
            final MediaController session,
            final String reasonCode,
            final int confirmationAttempts,
            final long confirmationElapsedMs,
            final boolean rebound) {
        final Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("message", message);
        result.put("state", session != null ? buildStateMap(session) : null);
        result.put("reasonCode", reasonCode);
        result.put("confirmationAttempts", confirmationAttempts);
        result.put("confirmationElapsedMs", confirmationElapsedMs);
        result.put("sessionRebound", rebound);
        return result;
    }

    /**
     * Produces the map sent both as method results and as events, combining the snapshot with the
     * app label, playback speed, cover, lyrics and the list of allowed actions.
     */
    public Map<String, Object> buildStateMap(
            final MediaController session) {
        final var managerContext = (Context) context;
        final var snapshot = snapshotOf(session);
        String appLabel;
        // Any failure while reading the application label falls back to the package name, so a
        // removed or hidden package still yields a usable map.
        try {
            final ApplicationInfo app = managerContext.getPackageManager()
                    .getApplicationInfo(session.getPackageName(), 0);
            appLabel = managerContext.getPackageManager()
                    .getApplicationLabel(app)
                    .toString();
        } catch (final Throwable error) {
            appLabel = session.getPackageName();
        }
        final Map<String, Object> state = new LinkedHashMap<>();
        state.put("event", "state");
        state.put("id", sessionIdOf(session));
        state.put("packageName", session.getPackageName());
        state.put("appLabel", appLabel);
        state.put("phase", snapshot.phase);
        state.put("positionMs", snapshot.positionMs);
        final var playbackState = session.getPlaybackState();
        // Missing playback state reports speed 1.0.
        state.put(
                "playbackSpeed",
                (double) (playbackState != null ? playbackState.getPlaybackSpeed() : 1.0f));
        state.put("durationMs", snapshot.durationMs);
        state.put("title", snapshot.title);
        state.put("artist", snapshot.artist);
        state.put("album", snapshot.album);
        state.put("trackIdentity", snapshot.trackIdentity);
        state.put("coverUri", currentCoverUri(session, snapshot.trackIdentity));
        state.put("lyrics", currentLyrics(session));
        final List<String> actions = new ArrayList<>();
        if (isActionSupported("play", snapshot.actions)) {
            actions.add("play");
        }
        if (isActionSupported("pause", snapshot.actions)) {
            actions.add("pause");
        }
        if (isActionSupported("next", snapshot.actions)) {
            actions.add("next");
        }
        if (isActionSupported("previous", snapshot.actions)) {
            actions.add("previous");
        }
        // seekBy has no flag of its own, so both seek actions are listed together whenever seeking
        // is allowed, matching isActionSupported.
        if (isActionSupported("seekTo", snapshot.actions)) {
            actions.add("seekTo");
            actions.add("seekBy");
        }
        state.put("actions", actions);
        return state;
    }

    /**
     * Returns a URI for the track's artwork, or null when there is none; every failure inside is
     * caught and turns into null so the state map is still built.
     */
    private String currentCoverUri(
            final MediaController session,
            final String trackIdentity) {
        final var managerContext = (Context) context;
        try {
            final var metadata = session.getMetadata();
            if (metadata == null) {
                return null;
            }
            // Album art URI is preferred over the general art URI.
            String artUri = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
            if (artUri == null) {
                artUri = metadata.getString(MediaMetadata.METADATA_KEY_ART_URI);
            }
            // Remote https artwork is handed over as-is.
            if (artUri != null && Objects.equals(Uri.parse(artUri).getScheme(), "https")) {
                return artUri;
            }
            // Album art bitmap is preferred over the general art bitmap; neither present means no
            // cover.
            Bitmap bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (bitmap == null) {
                bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                if (bitmap == null) {
                    return null;
                }
            }
            // The cache name depends on package and the hash of the track identity, so each track
            // is written once and later state maps reuse the existing file.
            final var output = new File(
                    managerContext.getCacheDir(),
                    "music-cover-" + session.getPackageName() + "-" + trackIdentity.hashCode() + ".png");
            if (!output.exists()) {
                final var maxEdge = 512;
                // Scales down so the longer edge is at most 512 and never scales up. Example:
                // 1024x768 gives scale 0.5 and 512x384; a 300x300 image keeps scale 1.0.
                final var scale = Math.min(1.0, (double) maxEdge / Math.max(bitmap.getWidth(), bitmap.getHeight()));
                // Each edge is at least 1, so an extreme ratio such as 2000x1 gives 512x1 instead
                // of a zero height.
                final var scaled = Bitmap.createScaledBitmap(
                        bitmap,
                        Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)),
                        true);
                try (final var stream = new FileOutputStream(output)) {
                    scaled.compress(Bitmap.CompressFormat.PNG, 90, stream);
                }
                // Only a bitmap created by scaling is recycled; the bitmap taken from the metadata
                // is left alone.
                if (scaled != bitmap) {
                    scaled.recycle();
                }

                // After writing a new cover, older files matched by the filter are pruned: the new
                // file is excluded, the rest are sorted by the comparator, the first 23 are kept
                // and all later ones deleted.
                final var old = managerContext.getCacheDir()
                        .listFiles(new MusicCoverFileFilter());
                if (old != null) {
                    final var list = new ArrayList<File>();
                    for (final var f : old) {
                        if (!Objects.equals(f, output)) {
                            list.add(f);
                        }
                    }
                    list.sort(new RecordComparator(0));
                    for (final Object stale : CollectionsKt.drop(list, 23)) {
                        ((File) stale).delete();
                    }
                }
            }
            return Uri.fromFile(output).toString();
        } catch (final Throwable error) {
            return null;
        }
    }

    /**
     * Returns the lyric text from metadata, or null when metadata or that key is absent.
     */
    private String currentLyrics(final MediaController session) {
        final var metadata = session.getMetadata();
        if (metadata == null) {
            return null;
        }
        String lyrics = null;
        final var cs = metadata.getText("android.media.metadata.LYRIC");
        if (cs != null) {
            lyrics = cs.toString();
        }
        return lyrics;
    }

    /**
     * The sink is cleared first so no further state is pushed, then the controller is detached and
     * queued handler work, including pending control retries, is dropped before both channels are
     * unhooked.
     */
    public void dispose() {
        eventSink = null;
        detachController();
        ((Handler) mainHandler).removeCallbacksAndMessages(null);
        final var channel = (MethodChannel) methodChannel;
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        final var session = (EventChannel) compatSession;
        if (session != null) {
            session.setStreamHandler(null);
        }
        methodChannel = null;
        compatSession = null;
    }

    /**
     * Sends the current state map only when a controller is attached and a listener is present;
     * otherwise nothing happens.
     */
    public void pushState() {
        final var session = (MediaController) controller;
        if (session != null) {
            final var sink = (EventChannel.EventSink) eventSink;
            if (sink != null) {
                sink.success(buildStateMap(session));
            }
        }
    }

    /**
     * Lists launcher activities whose package declares a music activity or whose application
     * category is audio, one entry per package, each mapped to package name and label.
     */
    public List<Map<String, String>> queryMusicApps() {
        final PackageManager pm = ((Context) context).getPackageManager();
        final var musicIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_APP_MUSIC);
        final Set<String> declaredMusicPackages = new HashSet<>();
        // Packages with an activity in the music category are collected first, so the launcher
        // pass below can test them by name.
        for (final ResolveInfo info : pm.queryIntentActivities(musicIntent, 0)) {
            declaredMusicPackages.add(info.activityInfo.packageName);
        }
        final var launcherIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        final var candidates = new ArrayList<ResolveInfo>();
        for (final ResolveInfo info : pm.queryIntentActivities(launcherIntent, 0)) {
            if (declaredMusicPackages.contains(info.activityInfo.packageName)
                    || info.activityInfo.applicationInfo.category == ApplicationInfo.CATEGORY_AUDIO) {
                candidates.add(info);
            }
        }
        // The first launcher activity of a package wins; later ones from the same package are
        // skipped.
        final var seen = new HashSet<String>();
        final var unique = new ArrayList<ResolveInfo>();
        for (final ResolveInfo info : candidates) {
            if (seen.add(info.activityInfo.packageName)) {
                unique.add(info);
            }
        }
        final List<Map<String, String>> apps = new ArrayList<>(unique.size());
        for (final ResolveInfo info : unique) {
            final Map<String, String> app = new LinkedHashMap<>();
            app.put("packageName", info.activityInfo.packageName);
            app.put("label", info.loadLabel(pm).toString());
            apps.add(app);
        }
        // The final order comes from the comparator, not from query order.
        apps.sort(new RecordComparator(1));
        return apps;
    }

    /**
     * Re-finds the selected session in the live session list and returns it with a rebound flag,
     * or null when there is no selection or no match; it can throw SecurityException through
     * getActiveSessions2.
     */
    public ControllerResolution resolveSession() {
        final var expectedId = sessionId;
        if (expectedId == null) {
            return null;
        }
        // When the stored package is missing, the attached controller's package is used; without
        // either there is nothing to match.
        String expectedPackage = sessionPackage;
        if (expectedPackage == null) {
            final var current = (MediaController) controller;
            expectedPackage = current != null ? current.getPackageName() : null;
            if (expectedPackage == null) {
                return null;
            }
        }
        final var sessions = getActiveSessions2();
        final var candidates = new ArrayList<MediaSessionCandidate>(sessions.size());
        for (final MediaController session : sessions) {
            candidates.add(new MediaSessionCandidate(
                    sessionIdOf(session),
                    session.getPackageName()));
        }
        // An exact id match takes priority and is not a rebind.
        int index = -1;
        for (int i = 0; i < candidates.size(); i++) {
            if (Objects.equals(candidates.get(i).id, expectedId)) {
                index = i;
                break;
            }
        }
        final MediaSessionSelection selection;
        if (index < 0) {
            // The session token changed: rebind only when exactly one session of the same app exists.
            final var matches = new ArrayList<Integer>();
            for (int i = 0; i < candidates.size(); i++) {
                if (candidates.get(i).packageName.equals(expectedPackage)) {
                    matches.add(i);
                }
            }
            // Zero or several sessions of the package are ambiguous and yield null. Example: the
            // stored id "com.x:1a2b" is gone and the list holds one "com.x" session and one
            // "com.y" session, so the "com.x" one is picked with rebound true.
            selection = matches.size() != 1
                    ? null
                    : new MediaSessionSelection(matches.get(0), true);
        } else {
            selection = new MediaSessionSelection(index, false);
        }
        if (selection == null) {
            return null;
        }
        boolean rebound = selection.rebound;
        final var session = sessions.get(selection.index);
        // The controller is reattached when the chosen object is not the one currently held,
        // moving the callback to it.
        if (controller != session) {
            attachController(session);
        }
        // A rebind pushes state so listeners learn of the new session id without waiting for a
        // callback.
        if (rebound) {
            pushState();
        }
        return new ControllerResolution(session, rebound);
    }

    @Override
    public void onCancel(final Object arguments) {
        this.eventSink = null;
    }

    @Override
    public void onMethodCall(
            final MethodCall call,
            final MethodChannel.Result result) {
        // Dispatches on the method name; each branch answers the result exactly once, except
        // control, which may hand the result to a delayed retry.
        final var appContext = (Context) context;
        final String method = call.method;
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
            case "hasNotificationAccess": {
                // Answers true when this app's package is among the enabled notification
                // listeners.
                final Set enabledPackages = NotificationManagerCompat.getEnabledListenerPackages(appContext);
                result.success(enabledPackages.contains(appContext.getPackageName()));
                break;
            }
            case "openNotificationAccessSettings": {
                final var intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If the listener settings screen cannot be started, the general settings screen
                // is opened instead.
                boolean failed = false;
                try {
                    appContext.startActivity(intent);
                } catch (final Throwable error) {
                    failed = true;
                }
                if (failed) {
                    appContext.startActivity(
                            new Intent(Settings.ACTION_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                result.success(null);
                break;
            }
            case "listMusicApps":
                result.success(queryMusicApps());
                break;
            case "launchMusicApp": {
                // A missing package name becomes empty, and blank names answer false without a
                // lookup.
                final var requestedPackage = (String) call.argument("packageName");
                final var packageName = requestedPackage != null ? requestedPackage : "";
                boolean launches = false;
                if (!StringsKt.isBlank(packageName)) {
                    boolean listed = false;
                    // Only packages that queryMusicApps also lists are launched; any other package
                    // answers false.
                    for (final Map<String, String> app : queryMusicApps()) {
                        if (Objects.equals(app.get("packageName"), packageName)) {
                            listed = true;
                            break;
                        }
                    }
                    if (listed) {
                        final Intent launchIntent = appContext.getPackageManager()
                                .getLaunchIntentForPackage(packageName);
                        // A package without a launch intent, or a start that throws, answers
                        // false.
                        if (launchIntent != null) {
                            final Intent intent = launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                appContext.startActivity(intent);
                                launches = true;
                            } catch (final Throwable error) {
                                launches = false;
                            }
                        }
                    }
                }
                result.success(launches);
                break;
            }
            case "openMusicApp": {
                // Answers false only when both the music category intent and the audio view
                // fallback fail to start.
                boolean launched = true;
                final var intent = new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_APP_MUSIC)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boolean failed = false;
                try {
                    appContext.startActivity(intent);
                } catch (final Throwable error) {
                    failed = true;
                }
                if (failed) {
                    final var fallback = new Intent(Intent.ACTION_VIEW)
                            .setType("audio/*")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        appContext.startActivity(fallback);
                    } catch (final Throwable error) {
                        launched = false;
                    }
                }
                result.success(launched);
                break;
            }
            case "openOfficialMusicUrl": {
                final var url = (String) call.argument("url");
                boolean opened = false;
                try {
                    // The parsed target supplies the song URI, web URI and package; a null target
                    // answers false.
                    final var target = ShareLinkParser.parse(url);
                    if (target != null) {
                        final var intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target.songUri))
                                .setPackage(target.packageName)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            appContext.startActivity(intent);
                            opened = true;
                        } catch (final ActivityNotFoundException notFound) {
                            // When the package cannot handle the song URI, the web URI is tried in
                            // the same package, but only if it differs; otherwise the result stays
                            // false.
                            if (!Objects.equals(target.songUri, target.webUri)) {
                                appContext.startActivity(
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(target.webUri))
                                                .setPackage(target.packageName)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                opened = true;
                            }
                        }
                    }
                } catch (final Throwable error) {
                    // Any other failure, including the web fallback throwing, answers false.
                    opened = false;
                }
                result.success(opened);
                break;
            }
            case "listActiveSessions":
                try {
                    // Maps every active session to its state map; missing notification access
                    // becomes a NOTIFICATION_ACCESS_REQUIRED error instead.
                    final var sessions = getActiveSessions2()
                            .stream()
                            .map(this::buildStateMap)
                            .collect(Collectors.toList());
                    result.success(sessions);
                } catch (final SecurityException error) {
                    result.error(
                            "NOTIFICATION_ACCESS_REQUIRED",
                            "请先在系统设置中允许 Sonora 读取通知",
                            null);
                }
                break;
            case "selectSession": {
                final var rawSessionId = (String) call.argument("sessionId");
                // The id is trimmed so surrounding spaces do not prevent a match; missing or empty
                // ids answer INVALID_SESSION.
                final var selectedSessionId = rawSessionId != null
                        ? StringsKt.trim(rawSessionId).toString()
                        : null;
                final var requestedSessionId = selectedSessionId == null ? "" : selectedSessionId;
                if (requestedSessionId.length() == 0) {
                    result.error("INVALID_SESSION", "请选择音乐 App", null);
                    break;
                }
                MediaController selected = null;
                try {
                    // Looks for an exact id match only, with no package fallback as in
                    // resolveSession.
                    for (final MediaController session : getActiveSessions2()) {
                        if (Objects.equals(sessionIdOf(session), requestedSessionId)) {
                            selected = session;
                            break;
                        }
                    }
                } catch (final SecurityException error) {
                    result.error(
                            "NOTIFICATION_ACCESS_REQUIRED",
                            "请先在系统设置中允许 Sonora 读取通知",
                            null);
                    break;
                }
                if (selected == null) {
                    result.error(
                            "SESSION_NOT_FOUND",
                            "所选音乐 App 已断开，请重新选择",
                            null);
                    break;
                }
                // The previous selection is detached before attaching the new one, then the state
                // is both returned and pushed to any listener.
                detachController();
                attachController(selected);
                result.success(buildStateMap(selected));
                pushState();
                break;
            }
            case "refreshSelected": {
                final ControllerResolution resolution;
                try {
                    // Missing notification access is reported as an error, before the selection is
                    // touched.
                    resolution = resolveSession();
                } catch (final SecurityException error) {
                    result.error(
                            "NOTIFICATION_ACCESS_REQUIRED",
                            "请先在系统设置中允许 Sonora 读取通知",
                            null);
                    break;
                }
                final var refreshed = resolution != null ? resolution.controller : null;
                // When the session cannot be resolved the selection is cleared and a session_lost
                // map is returned as a normal result, not an error.
                if (refreshed == null) {
                    detachController();
                    final Map<String, Object> lost = new LinkedHashMap<>();
                    lost.put("event", "session_lost");
                    lost.put("reasonCode", "session_not_found");
                    result.success(lost);
                    break;
                }
                // The state map is copied so the rebound flag can be added to it.
                final Map<String, Object> state = new LinkedHashMap<>(buildStateMap(refreshed));
                state.put("sessionRebound", resolution.rebound);
                result.success(state);
                break;
            }
            case "clearSelection":
                detachController();
                result.success(null);
                break;
            case "control": {
                final ControllerResolution resolution;
                try {
                    // Control failures are always answered as success with a result map, so the
                    // Dart side reads success and reasonCode rather than catching errors.
                    resolution = resolveSession();
                } catch (final SecurityException error) {
                    // Mask 116 zeroes the counters, clears rebound and takes the state from the
                    // attached controller.
                    result.success(buildControlResult(
                            this,
                            false,
                            "请先在系统设置中允许 Sonora 读取通知",
                            null,
                            "notification_access_required",
                            0,
                            0L,
                            false,
                            116));
                    break;
                }
                final var currentController = resolution != null ? resolution.controller : null;
                if (currentController == null) {
                    result.success(buildControlResult(
                            this,
                            false,
                            "请先选择正在播放的音乐 App",
                            null,
                            "session_not_found",
                            0,
                            0L,
                            false,
                            116));
                    break;
                }
                final var rawAction = (String) call.argument("action");
                final var action = rawAction != null ? rawAction : "";
                final var snapshot = snapshotOf(currentController);
                // Checked against the flags read from the snapshot, before any command is sent.
                if (!isActionSupported(action, snapshot.actions)) {
                    result.success(
                            buildControlResult(
                                    this,
                                    false,
                                    "当前音乐 App 不支持这个操作",
                                    currentController,
                                    "action_unsupported",
                                    0,
                                    0L,
                                    resolution.rebound,
                                    48));
                    break;
                }
                // The pre-command snapshot is kept so the retry can compare later state with it.
                final var before = snapshot.toControlSnapshot();
                // Play while already playing, or pause while paused or stopped, is answered as
                // success with already_at_target without sending a command.
                final boolean unchanged = switch (action) {
                    case "play" -> java.util.Objects.equals(before.phase, "playing");
                    case "pause" -> java.util.Objects.equals(before.phase, "paused")
                            || java.util.Objects.equals(before.phase, "completed");
                    default -> false;
                };
                if (unchanged) {
                    result.success(buildControlResult(
                            this,
                            true,
                            "播放器已更新",
                            currentController,
                            "already_at_target",
                            0,
                            0L,
                            resolution.rebound,
                            48));
                    pushState();
                    break;
                }
                try {
                    switch (action) {
                        case "previous" -> currentController.getTransportControls().skipToPrevious();
                        // Seeks relative to the projected position, clamped at zero. Example:
                        // position 5000 and deltaMs -8000 seek to 0; a missing delta seeks to the
                        // current position.
                        case "seekBy" -> {
                            final var delta = (Number) call.argument("deltaMs");
                            final long deltaMs = delta != null ? delta.longValue() : 0L;
                            currentController.getTransportControls().seekTo(Math.max(
                                    0L,
                                    snapshot.positionMs + deltaMs));
                        }
                        // A missing position seeks to 0, and negative values are clamped to 0.
                        case "seekTo" -> {
                            final var position = (Number) call.argument("positionMs");
                            final long positionMs = position != null ? position.longValue() : 0L;
                            currentController.getTransportControls().seekTo(Math.max(0L, positionMs));
                        }
                        case "next" -> currentController.getTransportControls().skipToNext();
                        case "play" -> currentController.getTransportControls().play();
                        case "pause" -> currentController.getTransportControls().pause();
                        default -> {
                            result.success(buildControlResult(
                                    this,
                                    false,
                                    "当前音乐 App 不支持这个操作",
                                    currentController,
                                    "action_unsupported",
                                    0,
                                    0L,
                                    resolution.rebound,
                                    48));
                            return;
                        }
                    }
                } catch (final RuntimeException error) {
                    result.success(buildControlResult(
                            this,
                            false,
                            "播放器操作失败，请重试",
                            currentController,
                            "transport_control_error",
                            0,
                            0L,
                            resolution.rebound,
                            48));
                    break;
                }
                // After a command is sent the result is not answered here; it goes to a
                // PlaybackCommandRetry posted 250 ms later with attempt 0, carrying the start
                // time, the controller, the action, the earlier snapshot and the call.
                final var requestedAt = SystemClock.elapsedRealtime();
                final boolean rebound = resolution.rebound;
                ((Handler) mainHandler).postDelayed(
                        new PlaybackCommandRetry(
                                requestedAt,
                                this,
                                result,
                                0,
                                rebound,
                                currentController,
                                action,
                                null,
                                snapshot,
                                call),
                        250L);
                break;
            }
            default:
                result.notImplemented();
        }
    }

    /**
     * Stores the sink and pushes the current state at once, so a new listener gets data without
     * waiting for a session callback.
     */
    @Override
    public void onListen(final Object arguments, final EventChannel.EventSink events) {
        this.eventSink = events;
        pushState();
    }
}
