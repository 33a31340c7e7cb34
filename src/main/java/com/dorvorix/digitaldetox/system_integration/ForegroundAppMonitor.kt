package com.dorvorix.digitaldetox.system_integration

/**
 * Decides which app the accessibility-event stream is currently "about", so
 * briefly flashing windows never produce a foreground change.
 *
 * Pure (no Android types): fed [WindowSignal]s, it returns the effect to
 * schedule as a [ForegroundDecision]; the caller owns timing. Two mechanisms
 * cooperate:
 *
 * 1. **Ignore list** – packages never considered foreground (SystemUI plus
 *    whatever the caller registers), plus transient window classes
 *    (soft-input windows, recents, volume panel, choosers).
 * 2. **Settle window** – a candidate may have to stay foreground for the
 *    settle window before it is published. A signal from the current app
 *    cancels the pending candidate. The wait is shortened by the time that
 *    has passed since the last signal, skipped while the current app is
 *    unknown, and always applied in full for [settleForPackages] packages.
 */
class ForegroundAppMonitor(
    /** This app's package; ignored for everything but its own activities. */
    private val ownPackageName: String,
    /** How long an app must stay foreground before its candidacy counts. */
    private val settleWindowMs: Long = DEFAULT_SETTLE_WINDOW_MS,
) {
    private val ignoredPackages = mutableSetOf("com.android.systemui")

    /**
     * Keyboards whose non-full-screen window states are ignored, while their
     * full-screen states count like any app.
     */
    private val keyboardPackages = mutableSetOf<String>()

    /**
     * Packages whose candidacy always waits the full settle window; their
     * signals also don't reset the time of the last signal.
     */
    private val alwaysSettlingPackages = mutableSetOf<String>()

    /**
     * Empty means unknown. Empty package names are always transient, so this never matches a
     * signal in onWindow.
     */
    private var currentPackage: String = ""

    /** Time of the last non-transient signal or publish. */
    private var lastSignalAtMs = Long.MIN_VALUE / 2

    /** Whether the currently published app holds a full-screen window. */
    private var currentIsFullScreen = false

    /** The signal waiting out its settle window, if any. */
    private var pending: WindowSignal? = null

    /** Resets the monitor to the state where the foreground app is unknown. */
    fun forget() {
        currentPackage = ""
        currentIsFullScreen = false
        lastSignalAtMs = Long.MIN_VALUE / 2
        pending = null
    }

    /** The app currently published as foreground; empty while unknown. */
    fun getCurrentPackage(): String = currentPackage

    /**
     * Registrations only add to the set, so repeated names are harmless and nothing is ever
     * removed.
     */
    fun ignorePackages(packageNames: Collection<String>) {
        ignoredPackages += packageNames
    }

    fun ignoreKeyboardsOf(packageNames: Collection<String>) {
        keyboardPackages += packageNames
    }

    fun settleForPackages(packageNames: Collection<String>) {
        alwaysSettlingPackages += packageNames
    }

    /**
     * Feeds a window signal into the monitor.
     *
     * @param nowMs event time; settle timers are measured in this clock, so
     *   pass the same clock into [settle].
     */
    fun onWindow(signal: WindowSignal, nowMs: Long): ForegroundDecision {
        // Transient signals leave the timestamp and the pending candidate untouched.
        if (isTransient(signal)) return ForegroundDecision.Unchanged

        val alwaysSettle = signal.packageName in alwaysSettlingPackages
        // Read before the update below, so this is the gap to the previous signal. With a 300 ms
        // window, a gap of 120 ms leaves a 180 ms wait, and a gap of 400 ms publishes at once.
        val sinceLastSignalMs = nowMs - lastSignalAtMs
        if (!alwaysSettle) {
            lastSignalAtMs = nowMs
        }
        // A same-package signal only republishes when it moves from not full-screen to
        // full-screen. Dropping out of full-screen is never published.
        if (signal.packageName == currentPackage && !isFullScreenUpgrade(signal)) {
            // Unchanged app: nothing to publish, only a pending candidate to cancel.
            val hadPending = pending != null
            pending = null
            return if (hadPending) ForegroundDecision.Cancelled else ForegroundDecision.Unchanged
        }
        // A newer candidate replaces any older one, so only the latest signal can be published by
        // settle.
        pending = signal

        val effectiveSettleMs = when {
            alwaysSettle -> settleWindowMs
            currentPackage.isEmpty() -> 0L // Unknown baseline -> publish immediately.
            else -> (settleWindowMs - sinceLastSignalMs).coerceAtLeast(0)
        }
        // The caller should call settle after the returned delay. Settle then publishes whatever
        // is pending at that moment, which may be a later signal.
        return if (effectiveSettleMs == 0L) publish(signal, nowMs)
        else ForegroundDecision.Settling(signal.packageName, effectiveSettleMs)
    }

    /**
     * Publishes the pending candidate, if any; returns null when there is
     * none (e.g. it was cancelled or already published).
     */
    fun settle(nowMs: Long): ForegroundDecision.Changed? =
        pending?.let { publish(it, nowMs) }

    /**
     * Publishes the given app immediately, without a settle window, unless
     * it is transient or already the current app. A signal naming the same
     * app but full-screen still upgrades.
     */
    fun publishNow(packageName: String, isFullScreen: Boolean, nowMs: Long): ForegroundDecision {
        // With an empty class name no class check matches, except the overlay check, so this app's
        // own package is always treated as transient here and never published.
        val signal = WindowSignal(packageName, className = "", isFullScreen)
        if (isTransient(signal)) return ForegroundDecision.Unchanged
        if (signal.packageName == currentPackage && !isFullScreenUpgrade(signal)) {
            pending = null // A stale candidate must not re-publish later.
            return ForegroundDecision.Unchanged
        }
        return publish(signal, nowMs)
    }

    /**
     * Whether a focused-window signal of the given package may be published
     * directly: not transient, not a package that must always settle and not
     * a chooser package.
     */
    fun mayPublishFocused(packageName: String): Boolean {
        // Marked full-screen so the keyboard rule never rejects here; the empty class name still
        // rejects this app's own package.
        val asSignal = WindowSignal(packageName, className = "", isFullScreen = true)
        val rejected = isTransient(asSignal) ||
            packageName in alwaysSettlingPackages ||
            packageName in CHOOSER_PACKAGES
        return !rejected
    }

    private fun publish(signal: WindowSignal, nowMs: Long): ForegroundDecision.Changed {
        pending = null
        currentPackage = signal.packageName
        currentIsFullScreen = signal.isFullScreen
        // Refreshed even for always-settling packages, whose own signals leave it alone.
        lastSignalAtMs = nowMs
        return ForegroundDecision.Changed(signal.packageName, signal.isFullScreen)
    }

    private fun isFullScreenUpgrade(signal: WindowSignal): Boolean =
        signal.isFullScreen && !currentIsFullScreen

    private fun isTransient(signal: WindowSignal): Boolean =
        signal.packageName.isEmpty() ||
            signal.packageName in ignoredPackages ||
            // Non-full-screen keyboard windows are ignored; full-screen ones count.
            (signal.packageName in keyboardPackages && !signal.isFullScreen) ||
            IGNORED_CLASS_PREFIXES.any { signal.className.startsWith(it) } ||
            (signal.packageName in alwaysSettlingPackages && isRecentsWindow(signal.className)) ||
            isOwnOverlayWindow(signal)

    /**
     * Recents windows are recognized by their class name, in the packages that always settle (the
     * home screens, which show recents); an app's own "overview" screen is no recents window.
     */
    private fun isRecentsWindow(className: String): Boolean =
        className.contains("recents", ignoreCase = true) ||
            className.contains("overview", ignoreCase = true)

    /**
     * Windows of this app whose class isn't inside its own package (e.g.
     * overlays) are ignored.
     */
    private fun isOwnOverlayWindow(signal: WindowSignal): Boolean =
        signal.packageName == ownPackageName && !signal.className.startsWith("$ownPackageName.")

    companion object {
        const val DEFAULT_SETTLE_WINDOW_MS = 300L

        /** Class-prefix blocklist for transient surfaces. */
        private val IGNORED_CLASS_PREFIXES = listOf(
            "android.inputmethodservice.SoftInputWindow", // Keyboard.
            "com.android.systemui.volume", // Volume panel.
            "com.android.internal.app.ChooserActivity", // Share sheet.
            "com.android.internal.app.ResolverActivity", // "Open with" picker.
            "com.android.intentresolver.", // Share sheet in newer releases.
        )

        /** Packages that show chooser surfaces. */
        private val CHOOSER_PACKAGES = setOf(
            "android",
            "com.android.intentresolver",
            "com.google.android.intentresolver",
        )
    }
}

/** A window that came up, as the accessibility events report it. */
data class WindowSignal(
    val packageName: String,
    val className: String,
    /** Whether the window covers the whole screen. */
    val isFullScreen: Boolean,
)

/** What a [WindowSignal] means for the app in front. */
sealed interface ForegroundDecision {
    /** Nothing to do. */
    data object Unchanged : ForegroundDecision

    /** The waiting candidate was dropped: stop waiting to settle it. */
    data object Cancelled : ForegroundDecision

    /** [packageName] may come to the front: call [ForegroundAppMonitor.settle] after [delayMs]. */
    data class Settling(val packageName: String, val delayMs: Long) : ForegroundDecision

    /** [packageName] is now the app in front. */
    data class Changed(val packageName: String, val isFullScreen: Boolean) : ForegroundDecision
}
