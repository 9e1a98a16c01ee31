/*
 * Checks, one poll at a time, whether a playback command sent to a media session has taken effect.
 * It answers the pending Flutter method call once the command is confirmed or once 2000 ms have
 * passed since it started. Each run re-resolves the session through the bridge, snapshots the
 * player and judges the command against the snapshot taken before it was sent. It then either
 * replies or posts a fresh copy of itself on the bridge's main handler 250 ms later, with the
 * attempt count raised. The start time, baseline snapshot and call arguments pass unchanged from
 * run to run, so elapsed time and targets share one origin.
 */
package app.mediasession;

import android.media.session.MediaController;
import android.os.Handler;
import android.os.SystemClock;

import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Result.Failure;

import kotlin.ResultKt;

public final class PlaybackCommandRetry implements Runnable {
    public final long startTimeMs;
    /**
     * Player state captured before the command was sent. Every run compares against this baseline,
     * never against the previous run's reading.
     */
    public final PlaybackSnapshot initialSnapshot;
    public final MediaBridge bridge;
    public final MethodChannel.Result callback;
    public final int attempt;
    public final boolean rebound;
    public final MediaController controller;
    public final String action;
    /**
     * The control snapshot seen by the previous run, used to tell whether playback held steady
     * between two polls. A null value keeps a track change from counting as settled.
     */
    public final MediaControlSnapshot previousSnapshot;
    public final MethodCall arguments;

    public PlaybackCommandRetry(
        long startTimeMs,
        MediaBridge mediaBridge,
        MethodChannel.Result result,
        int attempt,
        boolean rebound,
        MediaController mediaController,
        String action,
        MediaControlSnapshot mediaControlSnapshot,
        PlaybackSnapshot playbackSnapshot,
        MethodCall methodCall) {
        this.startTimeMs = startTimeMs;
        this.bridge = mediaBridge;
        this.callback = result;
        this.attempt = attempt;
        this.rebound = rebound;
        this.controller = mediaController;
        this.action = action;
        this.previousSnapshot = mediaControlSnapshot;
        this.initialSnapshot = playbackSnapshot;
        this.arguments = methodCall;
    }

    @Override
    public final void run() {
        MediaBridge mediaBridge = this.bridge;
        // Measures time since the command was first issued, not since this run was posted, because
        // startTimeMs passes unchanged to each retry.
        long elapsedRealtime = SystemClock.elapsedRealtime() - this.startTimeMs;
        Object resolution;
        try {
            // Any throwable from resolveSession becomes a failure value and then null. As a
            // result, an exception and a missing session both end in the session_not_found reply
            // below.
            resolution = mediaBridge.resolveSession();
        } catch (Throwable error) {
            resolution = ResultKt.createFailure(error);
        }
        if (resolution instanceof Failure) {
            resolution = null;
        }
        ControllerResolution controllerResolution = (ControllerResolution) resolution;
        MediaController mediaController =
                controllerResolution != null ? controllerResolution.controller : null;
        MethodChannel.Result methodResult = this.callback;
        int currentAttempt = this.attempt;
        boolean wasRebound = this.rebound;
        // A lost session ends verification at once with a failure reply, with no retry.
        if (mediaController == null) {
            methodResult.success(
                MediaBridge.buildControlResult(
                    mediaBridge,
                    false,
                    "播放器已断开，请重新选择",
                    null,
                    "session_not_found",
                    currentAttempt + 1,
                    elapsedRealtime,
                    wasRebound,
                    4));
            return;
        }
        MediaController mediaController2 = this.controller;
        // Once any run sees a rebound, the flag stays set for later runs. A resolved controller
        // that differs by reference from the one the command targeted also counts as a rebound.
        boolean reboundNow =
            wasRebound || controllerResolution.rebound || mediaController != mediaController2;
        PlaybackSnapshot currentSnapshot = MediaBridge.snapshotOf(mediaController);
        String command = this.action;
        // A track change only counts as settled once playback reports "playing" on the same track twice in a row.
        boolean playbackSettled;
        if (command.equals("next") || command.equals("previous")) {
            MediaControlSnapshot latest = currentSnapshot.toControlSnapshot();
            MediaControlSnapshot previous = this.previousSnapshot;
            // With no previous snapshot, the second test fails before previous.trackIdentity is
            // read, so a null previous simply yields false.
            playbackSettled =
                latest.phase.equals("playing")
                && Intrinsics.areEqual(previous != null ? previous.phase : null, "playing")
                && Intrinsics.areEqual(latest.trackIdentity, previous.trackIdentity);
        } else {
            // For every command other than a skip, the flag is true, so it never holds back a
            // reply.
            playbackSettled = true;
        }
        PlaybackSnapshot playbackSnapshot = this.initialSnapshot;
        MediaControlSnapshot controlSnapshot = playbackSnapshot.toControlSnapshot();
        MediaControlSnapshot controlSnapshot2 = currentSnapshot.toControlSnapshot();
        Long targetPositionMs;
        // The seekBy target is the baseline position plus deltaMs (0 when absent), clamped at
        // zero. For example, a base of 3000 with a delta of -5000 gives -2000, which is stored as
        // 0.
        if (command.equals("seekBy")) {
            long basePositionMs = playbackSnapshot.positionMs;
            MethodCall methodCall = this.arguments;
            Number number = (Number) methodCall.argument("deltaMs");
            long shiftedPositionMs = basePositionMs + (number != null ? number.longValue() : 0L);
            targetPositionMs = shiftedPositionMs < 0L ? 0L : shiftedPositionMs;
        } else {
            // Every other command reads positionMs, and only the seek cases use the target. A
            // missing value makes a seekTo unconfirmable.
            Number number2 = (Number) this.arguments.argument("positionMs");
            targetPositionMs = number2 != null ? Long.valueOf(number2.longValue()) : null;
        }
        String initialTrack = controlSnapshot.trackIdentity;
        long currentPositionMs = controlSnapshot2.positionMs;
        String currentTrack = controlSnapshot2.trackIdentity;
        String currentPhase = controlSnapshot2.phase;
        boolean sameTrack = Intrinsics.areEqual(currentTrack, initialTrack);
        boolean stateMatches;
        VerificationOutcome verificationOutcome;
        switch (command) {
            case "pause":
                stateMatches = currentPhase.equals("paused") || currentPhase.equals("completed");
                break;
            case "play":
                stateMatches = currentPhase.equals("playing");
                break;
            case "next":
            case "previous":
                // A skip is judged only by the track identity changing from the baseline, whatever
                // the phase or position.
                stateMatches = !sameTrack;
                break;
            case "seekTo":
            case "seekBy":
                // Accepts a position within 2000 ms of the target, widened upward by the elapsed
                // time while playing. For example, a target of 60000 after 500 ms of playing
                // accepts 58000 through 62500.
                if (targetPositionMs == null
                    || !sameTrack
                    || !(targetPositionMs - 2000 <= currentPositionMs
                            && currentPositionMs <= targetPositionMs + 2000
                            + (currentPhase.equals("playing") ? elapsedRealtime : 0))) {
                    stateMatches = false;
                    break;
                }
                stateMatches = true;
                break;
            // Unknown commands can never be confirmed. They retry until the 2000 ms window closes
            // and then time out.
            default:
                stateMatches = false;
                break;
        }
        if (stateMatches) {
            verificationOutcome = VerificationOutcome.confirmed;
        } else if (elapsedRealtime < 2000) {
            verificationOutcome = VerificationOutcome.retry;
        } else {
            verificationOutcome = VerificationOutcome.timedOut;
        }
        // A confirmed skip that has not yet settled is sent back to retry, but only inside the
        // window. After 2000 ms it is reported as confirmed, with the pending-playback reason.
        VerificationOutcome outcome =
            verificationOutcome.ordinal() == 0 && !playbackSettled && elapsedRealtime < 2000
            ? VerificationOutcome.retry
            : verificationOutcome;
        // Ordinals follow the enum's declaration order: 0 is confirmed, 1 is retry and 2 is
        // timedOut.
        int ordinal = outcome.ordinal();
        if (ordinal == 0) {
            methodResult.success(
                mediaBridge.buildResult(
                    true,
                    "播放器已更新",
                    mediaController,
                    playbackSettled ? "confirmed" : "track_changed_playback_pending",
                    currentAttempt + 1,
                    elapsedRealtime,
                    reboundNow));
            mediaBridge.pushState();
            return;
        }
        // The retry keeps the originally targeted controller rather than the newly resolved one,
        // so later runs can still detect a rebound. It also passes this run's snapshot as the next
        // run's previous snapshot.
        if (ordinal == 1) {
            ((Handler) mediaBridge.mainHandler).postDelayed(
                new PlaybackCommandRetry(
                    this.startTimeMs,
                    mediaBridge,
                    methodResult,
                    currentAttempt + 1,
                    reboundNow,
                    mediaController2,
                    command,
                    currentSnapshot.toControlSnapshot(),
                    playbackSnapshot,
                    this.arguments),
                250L);
        } else {
            // Any ordinal beyond the three declared constants throws instead of being answered.
            if (ordinal != 2) {
                throw new NoWhenBranchMatchedException();
            }
            // A timeout still succeeds at the channel level. The failure travels inside the built
            // result with the state_verification_timeout reason, and the current state is pushed
            // to listeners afterwards.
            methodResult.success(
                mediaBridge.buildResult(
                    false,
                    "操作已发送，播放器尚未确认，请查看音乐 App",
                    mediaController,
                    "state_verification_timeout",
                    currentAttempt + 1,
                    elapsedRealtime,
                    reboundNow));
            mediaBridge.pushState();
        }
    }
}
