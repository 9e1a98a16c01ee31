/*
 * Watches window changes and keeps every visible part of a restricted app's window covered by
 * overlay views. It sends restricted packages to the home screen and, when this app is showing,
 * can display an explanation card for a package sent home earlier. evaluate is the central path:
 * it loads the rules, snapshots the windows, works out the uncovered rectangles from the top layer
 * down, reconciles the overlay registry, throttles home actions through blockTracker, then stores
 * currentState, completes waiters and schedules a rescan at the next expiry. The handler, the
 * tracker collections, pendingJobs and currentState are shared by evaluate, tryBlockForeground,
 * reset and release.
 */
package com.quatetra.azruiyoi.capability.adapters

import app.bridge2.CallClickAction
import dispatch.RestrictionBlockTracker
import app.input.AppRestrictionStore
import input.RestrictionSources
import app.input.ThemePalettes
import app.monitor.OverlayEntry
import app.monitor.OverlayRuleController
import monitor.OverlayState
import app.monitor.OverlayWindowManager
import app.monitor.RefreshRunnable
import app.monitor.RestrictionBounds
import app.monitor.RestrictionDiagnostics
import app.monitor.RestrictionOverlayTarget
import app.monitor.RestrictionWindowSnapshot
import app.monitor.continuation
import app.monitor.timeout
import overlay.OverlayViewFactory
import usage.UsageStatsPlugin

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityWindowInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

class AppRestrictionAccessibilityService : AccessibilityService() {
    /**
     * Set on connect and cleared in release only while it still points at this object, so tearing
     * down an older instance does not null out a newer one.
     */
    companion object { @JvmField @Volatile var instance: AppRestrictionAccessibilityService? = null }

    /**
     * Main-looper handler that posts scanTask and recheckTask; every removeCallbacks in this class
     * must use this same handler to cancel those posts.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * tryAcquire gates home actions per package; secondary records packages successfully sent
     * home, and primary is cleared together with it.
     */
    private val blockTracker = RestrictionBlockTracker(12)
    private val overlayHolder by lazy { OverlayWindowManager(this) }
    /**
     * This app's own package; the explanation card is only built while this package is the active
     * window or a visible application window.
     */
    private val exemptPackage: String? by lazy { applicationInfo.packageName }
    private val scanTask = RefreshRunnable(this, 1)
    private val recheckTask = RefreshRunnable(this, 0)
    private val overlayConfig by lazy { OverlayRuleController(this) }
    /**
     * Deferreds registered by awaitState; evaluate completes all of them once a state is final,
     * and release cancels them.
     */
    private val pendingJobs = mutableSetOf<CompletableDeferred<OverlayState?>>()
    private var currentState: OverlayState? = null

    override fun onServiceConnected() {
        RestrictionDiagnostics.logLifecycle("connected")
        instance = this
        // The queued waiters are copied and the shared list cleared before resuming, and each
        // waiter's timeout is removed first so it cannot fire after the waiter has been resumed
        // with true.
        val pending = RestrictionDiagnostics.pendingConnections
        val waiters = pending.toList()
        pending.clear()
        for (waiter in waiters) {
            RestrictionDiagnostics.handler.removeCallbacks(waiter.timeout)
            waiter.continuation.resume(true)
        }
        // Evaluates once right away so overlays match the current windows without waiting for the
        // first window event.
        evaluate("refresh")
    }

    /**
     * Only window-state and windows-changed events trigger an evaluation; a null event or any
     * other type is ignored.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        when (event?.eventType) {
            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED -> evaluate("window_state_changed")
            AccessibilityEvent.TYPE_WINDOWS_CHANGED -> evaluate("windows_changed")
        }
    }

    override fun onInterrupt() = Unit

    override fun onDestroy() {
        RestrictionDiagnostics.logLifecycle("destroyed")
        release()
        super.onDestroy()
    }

    /**
     * Both onUnbind and onDestroy call release, so release can run twice during one teardown.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        RestrictionDiagnostics.logLifecycle("unbound")
        release()
        return super.onUnbind(intent)
    }

    /**
     * The job is registered before evaluate runs so that evaluation can complete it. If the state
     * is final, meaning not still attaching or carrying an error, it is returned directly.
     * Otherwise it waits up to 1 s for a later evaluate to complete the job, falling back to
     * currentState and then to this state. The finally block always unregisters and cancels the
     * job.
     */
    suspend fun awaitState(): OverlayState {
        val job = CompletableDeferred<OverlayState?>()
        pendingJobs.add(job)
        return try {
            val state = evaluate("rules_applied")
            // Only wait for a later evaluation while the overlay is still being attached without an error.
            if (state.status() != "overlay_attach" || state.error != null) state else withTimeoutOrNull(1_000L) { job.await() } ?: currentState ?: state
        } finally { pendingJobs.remove(job); job.cancel() }
    }

    /** AppRestrictionSync's name: apply the rules to the current windows and wait for the overlays. */
    suspend fun queryWindows(): OverlayState = awaitState()

    /** AppRestrictionSync's name: send a restricted foreground app home. */
    fun verifyEnforcement(): Boolean = tryBlockForeground()

    /** The last observation (ServiceHolder's name), or null before the first evaluation. */
    val windowCoverage: OverlayState? get() = currentState

    /**
     * Cancels both scheduled tasks, forgets all block records and removes the prompt card. The
     * error is "overlay_remove" unless overlayConfig.allRulesSatisfied() returns true, and the
     * result becomes currentState.
     */
    fun reset(): OverlayState {
        handler.removeCallbacks(scanTask)
        handler.removeCallbacks(recheckTask)
        (blockTracker.secondary as LinkedHashSet<*>).clear()
        (blockTracker.primary as LinkedHashMap<*, *>).clear()
        overlayHolder.removeOverlay()
        val error = if (overlayConfig.allRulesSatisfied()) null else "overlay_remove"
        return OverlayState(error, true, true).also { currentState = it }
    }

    fun release() {
        handler.removeCallbacks(scanTask)
        handler.removeCallbacks(recheckTask)
        // Jobs are cancelled from a copy, so any caller suspended in awaitState resumes with a
        // CancellationException from await.
        pendingJobs.toList().forEach { it.cancel() }
        pendingJobs.clear()
        (blockTracker.secondary as LinkedHashSet<*>).clear()
        (blockTracker.primary as LinkedHashMap<*, *>).clear()
        overlayHolder.removeOverlay()
        overlayConfig.allRulesSatisfied()
        if (instance === this) instance = null
    }

    /**
     * Returns true when no action is needed or the home action was dispatched, and false when
     * throttled or the dispatch failed. The foreground package comes from the active window's root
     * node, which is recycled in finally, with the usage-stats last-used app as a fallback.
     */
    fun tryBlockForeground(): Boolean {
        val activeRoot = rootInActiveWindow
        val activePackage = try {
            activeRoot?.packageName?.toString()
        } finally {
            activeRoot?.recycle()
        }
        val packageName = activePackage
            ?: UsageStatsPlugin(applicationContext, 0.toByte()).queryLastUsedApp()["packageName"] as? String
        // With no package known, this reports success only when there are no rules at all.
        if (packageName == null) return AppRestrictionStore.load(this).isEmpty()
        if (!packageName.isBlank() && packageName != this.packageName) {
            val restriction = AppRestrictionStore.load(this)[packageName]
            if (restriction != null && restriction.isActiveAt(System.currentTimeMillis())) {
                val now = System.currentTimeMillis()
                // A refusal from the tracker means this package was acted on too recently, so
                // nothing is dispatched and false is returned.
                if (!blockTracker.tryAcquire(packageName, now)) return false
                val blocked = performGlobalAction(GLOBAL_ACTION_HOME)
                if (blocked) (blockTracker.secondary as LinkedHashSet<String>).add(packageName)
                // Schedules a follow-up recheck 150 ms after sending the app home.
                handler.postDelayed(recheckTask, 150L)
                return blocked
            }
        }
        return true
    }

    fun evaluate(reason: String): OverlayState {
        val rules = AppRestrictionStore.load(this)
        // Window snapshots need both the window-content capability and the interactive-windows
        // flag; otherwise, or if anything throws, snapshots is null and windowsAvailable ends up
        // false.
        val snapshots: List<RestrictionWindowSnapshot>? = runCatching {
            if ((serviceInfo.capabilities and AccessibilityServiceInfo.CAPABILITY_CAN_RETRIEVE_WINDOW_CONTENT) != 0 &&
                (serviceInfo.flags and AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS) != 0
            ) {
                windows.map { window ->
                    val bounds = Rect()
                    window.getBoundsInScreen(bounds)
                    val root = window.root
                    val windowPackage = try {
                        root?.packageName?.toString()
                    } finally {
                        root?.recycle()
                    }
                    // Picture-in-picture windows count as application windows, and
                    // accessibility-overlay windows are flagged so they are later excluded from
                    // occlusion and targeting.
                    RestrictionWindowSnapshot(
                        window.id,
                        windowPackage,
                        RestrictionBounds(bounds.left, bounds.top, bounds.right, bounds.bottom),
                        window.layer,
                        window.type == AccessibilityWindowInfo.TYPE_APPLICATION || window.isInPictureInPictureMode,
                        window.type == AccessibilityWindowInfo.TYPE_ACCESSIBILITY_OVERLAY,
                    )
                }
            } else {
                null
            }
        }.getOrNull()
        val rawWindows = snapshots ?: emptyList()
        val now = System.currentTimeMillis()
        val ownPackage = packageName
        // Zero-area and accessibility-overlay windows are dropped, and the rest are sorted highest
        // layer first, so occlusion always holds exactly the windows above the one being
        // processed.
        val topDown = rawWindows.filter { !it.accessibilityOverlay && it.bounds.hasArea() }
            .sortedByDescending { it.layer }
        var boundsComplete = true
        val occlusion = ArrayList<RestrictionBounds>()
        val targets = ArrayList<RestrictionOverlayTarget>()
        for (window in topDown) {
            val bounds = window.bounds
            val windowPackage = window.packageName
            // An application window without a package name cannot be matched to a rule, so
            // boundsComplete reports the pass as incomplete.
            if (window.application && (windowPackage == null || windowPackage.isBlank())) boundsComplete = false
            val restriction = rules[windowPackage]
            if (window.application && windowPackage != ownPackage && restriction != null && restriction.isActiveAt(now)) {
                // Cut away every part already covered by windows above this one.
                var visible = listOf(bounds)
                // Each blocker splits every visible part into up to four non-overlapping strips
                // around their intersection: full-width top and bottom strips, and left and right
                // strips limited to the intersection's rows. Example: part (0,0,100,100) minus
                // blocker (0,0,100,40) leaves only (0,40,100,100), because the other three strips
                // have no area.
                for (blocker in occlusion) {
                    val remaining = ArrayList<RestrictionBounds>()
                    for (part in visible) {
                        val left = maxOf(part.left, blocker.left)
                        val top = maxOf(part.top, blocker.top)
                        val right = minOf(part.right, blocker.right)
                        val bottom = minOf(part.bottom, blocker.bottom)
                        remaining += if (right > left && bottom > top) {
                            listOf(
                                RestrictionBounds(part.left, part.top, part.right, top),
                                RestrictionBounds(part.left, bottom, part.right, part.bottom),
                                RestrictionBounds(part.left, top, left, bottom),
                                RestrictionBounds(right, top, part.right, bottom),
                            ).filter { it.hasArea() }
                        } else {
                            listOf(part)
                        }
                    }
                    visible = remaining
                }
                // Ids take the form windowId:index, so they stay the same across evaluations as
                // long as the window layout and occluders do not change.
                visible.forEachIndexed { index, part ->
                    targets.add(RestrictionOverlayTarget("${window.id}:$index", windowPackage!!, part, restriction.withoutExpired(now)))
                }
            }
            // Every kept window, restricted or not, occludes the windows below it.
            occlusion.add(bounds)
        }
        // Reports false when any non-overlay application window has zero area.
        val applicationBoundsValid = rawWindows.none { it.application && !it.accessibilityOverlay && !it.bounds.hasArea() }
        val windowsAvailable = snapshots != null && snapshots.isNotEmpty()
        val registry = overlayConfig.registry
        val overlays = registry.overlays as LinkedHashMap<String, OverlayEntry>
        val factory = registry.factory as OverlayViewFactory
        val targetsById = targets.associateBy { it.id }
        var error: String? = null
        // Overlays whose ids no longer match a target are removed first; a failure records
        // "overlay_remove" but the loop continues.
        for (staleId in overlays.keys.toList().filter { it !in targetsById }) {
            if (!registry.removeOverlay(staleId)) error = "overlay_remove"
        }
        for (target in targets) {
            val id = target.id
            val entry = overlays[id]
            // An attached entry whose target is equal by == is kept as-is, so repeated events do
            // not recreate the views.
            if (entry != null && entry.target == target && entry.attached) continue
            // A changed or unattached entry is removed before a replacement is made; if removal
            // fails the target is skipped so one id never gets two views.
            if (entry != null && !registry.removeOverlay(id)) {
                error = "overlay_remove"
                continue
            }
            val created = runCatching { factory.create(target) }
            created.exceptionOrNull()?.let { Log.w("AppRestriction", "overlay_create", it) }
            val view = created.getOrNull()
            if (view == null) {
                error = "overlay_attach"
                continue
            }
            val newEntry = OverlayEntry(view, target)
            // The entry is stored before attaching so a failed attach can be rolled back by id.
            // That gives "overlay_attach" if the rollback succeeds and "overlay_remove" if not;
            // later failures overwrite error, so it holds the last one.
            overlays[id] = newEntry
            val attached = runCatching { factory.attach(view, target.bounds) }
            attached.exceptionOrNull()?.let { Log.w("AppRestriction", "overlay_add", it) }
            if (attached.isSuccess) {
                newEntry.attached = true
                continue
            }
            error = if (registry.removeOverlay(id)) "overlay_attach" else "overlay_remove"
        }
        // Each entry is checked again against its target and the real window attachment, so only
        // overlays actually on screen are counted.
        val attachedCount = targets.count { target ->
            val entry = overlays[target.id]
            entry != null && entry.attached && entry.target == target && (entry.view as View).isAttachedToWindow
        }
        val state = OverlayState(windowsAvailable, boundsComplete, targets.size, attachedCount, error, applicationBoundsValid)
        val appliedAt = System.currentTimeMillis()
        val prompt = overlayHolder
        val shownPackage = prompt.packageName
        val shownRestriction = shownPackage?.let { rules[it] }?.takeIf { it.isActiveAt(appliedAt) }?.withoutExpired(appliedAt)
        // The prompt card is dropped when its package no longer has the same active restriction,
        // compared after expired sources are stripped.
        if (prompt.view != null && shownRestriction != prompt.restriction) prompt.removeOverlay()
        val packages = targets.map { it.packageName }.toSet()
        val blocked = blockTracker.secondary as LinkedHashSet<String>
        var homeAttempts = 0
        var homeSucceeded = 0
        for (targetPackage in packages) {
            // Since && binds tighter than ||, the skip applies when attachment is still pending
            // without an error, or when the tracker refuses. Short-circuiting means tryAcquire is
            // not called at all while attachment is pending.
            if (state.status() == "overlay_attach" && error == null || !blockTracker.tryAcquire(targetPackage, appliedAt)) continue
            val dispatched = performGlobalAction(GLOBAL_ACTION_HOME)
            homeAttempts++
            if (dispatched) homeSucceeded++
            if (dispatched) blocked.add(targetPackage)
            // Only one recheck stays queued, timed 150 ms after the latest home action.
            handler.removeCallbacks(recheckTask)
            handler.postDelayed(recheckTask, 150L)
        }
        val activeRoot = rootInActiveWindow
        val foregroundPackage = try {
            activeRoot?.packageName?.toString()
        } finally {
            activeRoot?.recycle()
        }
        val showPrompt = exemptPackage != null && (foregroundPackage == exemptPackage ||
            snapshots != null && snapshots.any { it.application && it.packageName == exemptPackage })
        // Packages whose rule was deleted or is no longer active stop being candidates for the
        // card.
        blocked.removeAll { rules[it]?.isActiveAt(appliedAt) != true }
        // A package sent home earlier that has no overlay target now gets the explanation prompt.
        val promptPackage = if (showPrompt) blocked.firstOrNull { it !in packages } else null
        if (promptPackage != null) {
            blocked.remove(promptPackage)
            (blockTracker.primary as LinkedHashMap<String, *>).remove(promptPackage)
        }
        val promptRestriction = promptPackage?.let { rules[it] }
        if (promptPackage != null && promptRestriction != null) {
            val rule = promptRestriction.withoutExpired(appliedAt)
            val context = prompt.context
            prompt.removeOverlay()
            // Falls back to the package name when the label lookup throws.
            val appName = runCatching {
                context.packageManager.getApplicationLabel(context.packageManager.getApplicationInfo(promptPackage, 0)).toString()
            }.getOrDefault(promptPackage)
            // The appearance is read from the Flutter shared preferences, defaulting to "minimal";
            // "classic" also gives the card an elevation below.
            val appearance = context.getSharedPreferences("FlutterSharedPreferences", 0)
                .getString("flutter.app_appearance", "minimal")
            val palette = ThemePalettes.forAppearance(appearance)
            val sources = RestrictionSources.active(rule)
            // The summary depends on how many sources are active: more than one uses the count,
            // exactly one with a non-empty name uses that name, and anything else gets a generic
            // text.
            val summary = when {
                RestrictionSources.active(rule).size > 1 ->
                    "\u5df2\u88ab${RestrictionSources.active(rule).size}\u4f4d\u52a9\u624b\u7981\u7528"
                RestrictionSources.active(rule).size == 1 && RestrictionSources.active(rule).first().name.isNotEmpty() ->
                    "\u5df2\u88ab${RestrictionSources.active(rule).first().name}\u7981\u7528"
                else -> "\u6b64\u5e94\u7528\u5f53\u524d\u4e0d\u53ef\u4f7f\u7528"
            }
            val details = ArrayList<String>()
            // Null or blank messages are skipped; when there is not exactly one source, each
            // message is prefixed with its source name or a fallback label.
            for (source in sources) {
                val message = source.message?.takeUnless { it.isBlank() } ?: continue
                details.add(if (sources.size != 1) source.name.ifBlank { "\u52a9\u624b" } + "\uff1a\n" + message else message)
            }
            // The first line, the app name plus the summary, becomes the header title; every
            // further line becomes a centred body text.
            val lines = listOf(appName + summary) + details
            val content = LinearLayout(context)
            content.orientation = LinearLayout.VERTICAL
            content.gravity = Gravity.CENTER_HORIZONTAL
            content.setPadding(prompt.dp(22), prompt.dp(22), prompt.dp(22), prompt.dp(22))
            val header = LinearLayout(context)
            header.orientation = LinearLayout.HORIZONTAL
            header.gravity = Gravity.CENTER_VERTICAL
            val icon = ImageView(context)
            icon.setImageDrawable(context.applicationInfo.loadIcon(context.packageManager))
            icon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            val iconParams = LinearLayout.LayoutParams(prompt.dp(20), prompt.dp(20))
            iconParams.marginEnd = prompt.dp(10)
            header.addView(icon, iconParams)
            val title = TextView(context)
            title.text = lines.first()
            title.textSize = 13f
            title.setTextColor(palette.captionColor)
            header.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            content.addView(header)
            for (line in lines.drop(1)) {
                val body = TextView(context)
                body.text = line
                body.textSize = 17f
                body.setTextColor(palette.textColor)
                body.gravity = Gravity.CENTER
                body.setLineSpacing(prompt.dp(3).toFloat(), 1f)
                val bodyParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                bodyParams.topMargin = prompt.dp(18)
                content.addView(body, bodyParams)
            }
            val confirm = Button(context)
            confirm.text = "\u786e\u8ba4"
            confirm.textSize = 15f
            confirm.setAllCaps(false)
            confirm.setTextColor(palette.buttonTextColor)
            val buttonBackground = GradientDrawable()
            buttonBackground.setColor(palette.buttonColor)
            buttonBackground.cornerRadius = prompt.dp(14).toFloat()
            confirm.background = buttonBackground
            confirm.minimumHeight = prompt.dp(48)
            confirm.minHeight = prompt.dp(48)
            confirm.setOnClickListener(CallClickAction(5, prompt))
            val buttonParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, prompt.dp(48))
            buttonParams.topMargin = prompt.dp(20)
            content.addView(confirm, buttonParams)
            val card = ScrollView(context)
            val cardBackground = GradientDrawable()
            cardBackground.setColor(palette.background)
            cardBackground.cornerRadius = prompt.dp(22).toFloat()
            palette.strokeColor?.let { cardBackground.setStroke(prompt.dp(1), it.toInt()) }
            card.background = cardBackground
            card.elevation = if (appearance == "classic") prompt.dp(12).toFloat() else 0f
            card.addView(content)
            // Example: with dp(320)=960, dp(48)=144 and a screen 1080 px wide, width = min(960,
            // 936) = 936. Height is capped at dp(480) or 78% of the screen height, whichever is
            // smaller.
            val width = minOf(prompt.dp(320), context.resources.displayMetrics.widthPixels - prompt.dp(48))
            val height = minOf(prompt.dp(480), (context.resources.displayMetrics.heightPixels * 0.78).toInt())
            // Shown as a dimmed, non-focusable accessibility-overlay window, which the window
            // snapshots above exclude from occlusion.
            val params = WindowManager.LayoutParams(
                width,
                height,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSLUCENT,
            )
            params.gravity = Gravity.CENTER
            params.dimAmount = 0.2f
            params.title = "Lumen App\u9650\u5236\u63d0\u793a"
            // The card is measured at its exact width with at most the capped height, and the
            // window is shrunk to the measured height so a short card is not padded.
            card.measure(
                View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.AT_MOST),
            )
            params.height = card.measuredHeight
            // The prompt fields are updated only when addView succeeds; a failure is silent and
            // does not affect the returned state.
            runCatching { prompt.windowManager.addView(card, params) }.onSuccess {
                prompt.view = card
                prompt.packageName = promptPackage
                prompt.restriction = rule
            }
        }
        // currentState is stored before waiters are completed, and they are completed only under
        // the same final-state test that awaitState uses.
        currentState = state
        if (state.status() != "overlay_attach" || error != null) pendingJobs.toList().forEach { it.complete(state) }
        // Logging is wrapped so that a diagnostics failure cannot abort the evaluation.
        runCatching {
            RestrictionDiagnostics.logEvaluation(state, rules.values.count { it.isActiveAt(appliedAt) }, reason, appliedAt, homeAttempts, homeSucceeded)
        }
        handler.removeCallbacks(scanTask)
        // Re-evaluate right after the nearest upcoming expiry.
        val scheduledAt = System.currentTimeMillis()
        // Gathers the future endsAt values of every restriction and source and posts the next scan
        // 1 ms after the earliest one. Example: now 1000 and endsAt 1500 give a delay of 501. With
        // no future expiry, no scan is posted.
        rules.values.flatMap { restriction -> listOfNotNull(restriction.endsAt) + restriction.sources.mapNotNull { it.endsAt } }
            .filter { it > scheduledAt }.minOrNull()?.let { handler.postDelayed(scanTask, it - scheduledAt + 1L) }
        return state
    }
}
