/*
 * Watches scrolling in the app in front and asks for a break when it runs too long. Each scroll
 * event grows a per-app session measured in screen heights, and a separate run counter tracks
 * paging through short-video surfaces. Either one, judged by the sensitivity against the rule's
 * time, raises a warning overlay. The warning's buttons feed shared state: leaving records a
 * cooldown per subject, which onAppOpened then enforces, and carrying on marks the subject for
 * probation, which the next new session picks up. Pausing clears the session and probation but
 * keeps the cooldowns.
 */
package com.dorvorix.digitaldetox.features

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.data.DataStorePropertyTransformer
import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.feature_types.FeatureTexts
import com.dorvorix.digitaldetox.feature_types.LockableFeature
import com.dorvorix.digitaldetox.feature_types.NeedsPermissionsFeature
import com.dorvorix.digitaldetox.feature_types.OnAppOpenedSubscriptionFeature
import com.dorvorix.digitaldetox.feature_types.PausableFeature
import com.dorvorix.digitaldetox.rules.Rules
import com.dorvorix.digitaldetox.system_integration.ScrollSurfaces
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.util.NavigationUtil
import com.dorvorix.digitaldetox.util.ScrollSessionSnapshot
import com.dorvorix.digitaldetox.util.ShortVideoRuns
import java.util.concurrent.TimeUnit

val breakDoomScrollingFeatureId: String = Feature.createId(BreakDoomScrollingFeature::class.java)

/**
 * The SCROLL_BREAK step: notices endless scrolling and runs of short videos in what its groups
 * cover, once they went on for the step's time, and asks for a break. Leaving starts a cooldown
 * in which the app or website is held back; carrying on puts the next session on probation,
 * judged more strictly and after half the time.
 */
object BreakDoomScrollingFeature : Feature(), NeedsPermissionsFeature, PausableFeature, LockableFeature,
    OnAppOpenedSubscriptionFeature {

    override val texts = FeatureTexts(
        R.string.feature_doomScrolling,
        R.string.feature_doomScrolling_subtitle,
        R.string.feature_doomScrolling_description
    )
    override val iconRes = R.drawable.ic_scroll
    override val settingsContent: @Composable () -> Unit = breakDoomScrollingSettingsContent

    /** The time until the warning a scroll-break step starts with. */
    val defaultTimeUntilWarningMs = TimeUnit.MINUTES.toMillis(3)

    var sensitivity by DataStoreProperty(
        stringPreferencesKey("${id}_sensitivity"),
        DoomScrollingSensitivity.BALANCED,
        DataStorePropertyTransformer.EnumStorePropertyTransformer(DoomScrollingSensitivity::class.java)
    )
    // Read only when someone leaves from a warning. Cooldowns already recorded hold absolute end
    // times, so changing this value does not shorten them.
    var cooldownMs by DataStoreProperty(longPreferencesKey("${id}_cooldownTime"), TimeUnit.MINUTES.toMillis(5))
    // When false, only the screen-height measure can raise a warning.
    var detectShortVideos by DataStoreProperty(booleanPreferencesKey("${id}_shortVideos"), true)

    /** One stretch of scrolling in one app, in screen heights. */
    private class Session(val app: String, val startMs: Long, val probation: Boolean) {
        // Refreshed on every scroll. A gap longer than ShortVideoRuns.GAP_MS since this time ends
        // the session at the next scroll.
        var lastMs = startMs
        // Screens scrolled down and up are both kept positive, so their sum is the total distance
        // moved.
        var down = 0f
        var up = 0f

        fun snapshot(nowMs: Long): ScrollSessionSnapshot {
            // The duration floors at 1 ms so the rate never divides by zero. For example, 90 s
            // with 6 screens down and 3 up gives 1.5 minutes, 6 screens a minute, a down share of
            // about 0.67 and 9 screens.
            val minutes = (nowMs - startMs).coerceAtLeast(1L) / 60_000f
            val screens = down + up
            return ScrollSessionSnapshot(nowMs - startMs, screens / minutes, if (screens > 0f) down / screens else 0f, screens)
        }
    }

    // Keyed by package, while probation and cooldown are keyed by subject, so switching between
    // websites in one browser keeps the same session.
    private var session: Session? = null
    // The subject whose user chose to finish first. Only its next new session starts on probation,
    // and bringing another subject to the front clears it.
    private var probationFor: String? = null
    private val shortVideoRuns = ShortVideoRuns()

    /** Elapsed realtime until which an app or website cools down after a break. */
    private val cooldownUntil = HashMap<String, Long>()
    // One overlay serves both the warning and the cooldown screen; its shownFor tells which
    // subject it currently covers.
    private val overlay = InterventionOverlay()

    //region Permissions

    override fun hasPermissions(context: Context) = Settings.canDrawOverlays(context)

    override fun activationBlockedMessage(context: Context) = R.string.home_finishSetup_message_overlay

    override fun activationBlockedHasAction(context: Context) = true

    override fun requestPermissions(context: Context, navViewModel: NavViewModel) =
        NavigationUtil.openOverlayPermissionsSettings(context)

    //endregion

    override fun onAppOpened(context: Context, packageName: String, event: AccessibilityEvent) {
        val subject = foregroundSubject(packageName)
        // A session survives only while the same package stays in front.
        if (session?.app != packageName) session = null
        if (probationFor != subject) probationFor = null
        // A subject still cooling down gets the cooldown screen again. Otherwise an overlay left
        // over for another subject is removed, while one for this subject stays.
        if (SystemClock.elapsedRealtime() < (cooldownUntil[subject] ?: 0L)) showCooldown(context, subject)
        else if (overlay.shownFor != subject) overlay.hide(context)
    }

    /** A scroll in the app in front, as the accessibility service reports it. */
    fun onScrolled(context: Context, packageName: String, event: AccessibilityEvent) {
        val subject = foregroundSubject(packageName)
        // Subjects without a scroll-break rule are not tracked at all.
        val scrollBreak = Rules.scrollBreak(subject) ?: return
        // Nothing is counted while the warning or cooldown covers this subject.
        if (overlay.shownFor == subject) return
        val now = SystemClock.elapsedRealtime()
        // Continues the session only for the same package within the gap. Otherwise a fresh one
        // starts, on probation if the user chose to finish first here.
        val current = session?.takeIf { it.app == packageName && now - it.lastMs <= ShortVideoRuns.GAP_MS }
            ?: Session(packageName, now, probationFor == subject).also { session = it }
        current.lastMs = now
        // Scroll deltas exist only from Android P on. Before that the delta is 0, so the session's
        // distance does not grow.
        val delta = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) event.scrollDeltaY else 0
        // Turns pixels into screen heights: 1200 px on a 2400 px tall display is 0.5 screens.
        // Negative deltas count as upward distance, by their magnitude.
        val screens = delta.toFloat() / context.resources.displayMetrics.heightPixels.coerceAtLeast(1)
        if (screens > 0f) current.down += screens else current.up -= screens

        val sensitivity = if (current.probation) sensitivity.stricter() else sensitivity
        // Probation halves the time, so a 3-minute step warns after 90 s, and it also uses the
        // stricter sensitivity.
        val afterMs = if (current.probation) scrollBreak.afterMs / 2 else scrollBreak.afterMs
        val source = event.source
        // True only when detection is on, the scrolled node lies in a short-video pager, and the
        // run counts as doom swiping. A step counts as forward when the delta is positive or the
        // index rises.
        val shortVideos = detectShortVideos && source != null &&
            ScrollSurfaces.surfaceOf(context, packageName, source, climb = true)
                ?.takeIf { ScrollSurfaces.isShortVideoPager(context, packageName, it) }
                ?.let { shortVideoRuns.onScrollEvent(packageName, it, event.fromIndex, delta > 0 || event.toIndex > event.fromIndex) }
                ?.let { sensitivity.isDoomSwiping(it, afterMs) } == true
        // Recycled only after the surface lookups that need the node.
        source?.recycle()
        if (shortVideos || sensitivity.isDoomScrolling(current.snapshot(now), afterMs)) warn(context, subject, shortVideos)
    }

    private fun warn(context: Context, subject: String, shortVideos: Boolean) {
        // Clearing the session and this app's short-video run makes counting start anew after the
        // warning.
        session = null
        shortVideoRuns.reset(Rules.getForeground()?.app ?: subject)
        // Tells the emergency brake about the break. Its answer and the brake state pick the
        // reason shown, in this order of priority.
        val pulled = EmergencyBrakeFeature.onDoomScrollingBreak(context)
        val reason = when {
            pulled -> R.string.feature_doomScrolling_warning_context_brakePulled
            EmergencyBrakeFeature.isBraking -> R.string.feature_doomScrolling_warning_context_braking
            shortVideos -> R.string.feature_doomScrolling_warning_context_shortVideos
            else -> R.string.feature_doomScrolling_warning_context_endless
        }
        // Exiting starts a cooldown for the subject. Finishing first only hides the warning and
        // puts the subject's next session on probation.
        val buttons = mutableListOf(
            context.getString(R.string.feature_doomScrolling_warning_exit) to { leave(context, subject) },
            context.getString(R.string.feature_doomScrolling_warning_finishFirst) to {
                probationFor = subject
                overlay.hide(context)
            },
        )
        // Offered only while the brake is switched on and not already braking.
        if (EmergencyBrakeFeature.isActivated && !EmergencyBrakeFeature.isBraking) {
            buttons += context.getString(R.string.feature_doomScrolling_warning_pullBrake) to {
                EmergencyBrakeFeature.pull(context)
                leave(context, subject)
            }
        }
        overlay.show(
            context,
            subject,
            context.getString(R.string.feature_doomScrolling_warning_title),
            listOf(context.getString(reason), context.getString(R.string.feature_doomScrolling_warning_message)),
            buttons
        )
    }

    // Its exit passes no subject, so leaving from a cooldown screen does not extend the cooldown.
    private fun showCooldown(context: Context, subject: String) = overlay.show(
        context,
        subject,
        context.getString(R.string.feature_doomScrolling_cooldown_title),
        listOf(
            context.getString(R.string.feature_doomScrolling_cooldown_context_app),
            context.getString(R.string.feature_doomScrolling_cooldown_message)
        ),
        listOf(context.getString(R.string.feature_doomScrolling_warning_exit) to { leave(context, null) })
    )

    /** Goes home; leaving from a warning lets [subject] cool down. */
    private fun leave(context: Context, subject: String?) {
        // The cooldown is measured on elapsed realtime, so wall-clock changes do not shift it.
        // With the default of 5 minutes, it ends 300000 ms from now.
        subject?.let { cooldownUntil[it] = SystemClock.elapsedRealtime() + cooldownMs }
        overlay.hide(context)
        context.startActivity(NavigationUtil.homeScreenIntent())
    }

    // Cooldowns are kept across a pause.
    override fun onPause(context: Context) {
        overlay.hide(context)
        session = null
        probationFor = null
    }
}
