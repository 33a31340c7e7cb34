/*
 * Enforces the wait and lock decisions of the rules for the subject in front. Each app opening
 * asks the rules for a decision. A lock shows a blocking overlay. A wait shows an overlay whose
 * open button appears only after a delayed callback on the main thread. Anything else removes the
 * overlay and that callback. One subject at a time can be let through after waiting, and it stays
 * free until another subject comes to the front. Separately, in suspend mode the set of locked
 * apps is mirrored into app suspension whenever locks, the brake, a start or a pause call for it.
 */
package com.dorvorix.digitaldetox.features

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.stringPreferencesKey
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.data.DataStorePropertyTransformer
import com.dorvorix.digitaldetox.feature_types.BrakeAwareFeature
import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.feature_types.FeatureTexts
import com.dorvorix.digitaldetox.feature_types.LockableFeature
import com.dorvorix.digitaldetox.feature_types.NeedsPermissionsFeature
import com.dorvorix.digitaldetox.feature_types.OnAppOpenedSubscriptionFeature
import com.dorvorix.digitaldetox.feature_types.PausableFeature
import com.dorvorix.digitaldetox.rules.Rules
import com.dorvorix.digitaldetox.system_integration.AppSuspender
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupGoal
import com.dorvorix.digitaldetox.util.NavigationUtil
import com.dorvorix.digitaldetox.websites.Websites

val disableAppsFeatureId: String = Feature.createId(DisableAppsFeature::class.java)

/**
 * The WAIT and LOCK steps: holds an app or website back for the wait of its groups, and blocks
 * it once a group locks it, with an overlay or, for apps, by suspending them.
 */
object DisableAppsFeature : Feature(), NeedsPermissionsFeature, PausableFeature, BrakeAwareFeature,
    LockableFeature, OnAppOpenedSubscriptionFeature {

    override val texts = FeatureTexts(
        R.string.feature_disableApps,
        R.string.feature_disableApps_subtitle,
        R.string.feature_disableApps_description
    )
    override val iconRes = R.drawable.ic_disable_app
    override val settingsContent: @Composable () -> Unit = { DisableAppsSettingsContent() }

    /** How a locked app is blocked. Websites are always blocked with the overlay. */
    enum class OperationMode { BLOCK, SUSPEND }

    // The suspend mode also needs AppSuspender to be available before the feature's permissions
    // count as granted.
    var operationMode by DataStoreProperty(
        stringPreferencesKey("${id}_operationMode"),
        OperationMode.BLOCK,
        DataStorePropertyTransformer.EnumStorePropertyTransformer(OperationMode::class.java)
    )

    // Shared by the block and wait screens; its shownFor tells which subject it covers.
    private val overlay = InterventionOverlay()
    // All callbacks posted here belong to the single pending wait reveal, which is why they are
    // cleared as a whole.
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** The subject the user opened after waiting; it is not held back again while in front. */
    private var waitedFor: String? = null

    //region Permissions

    override fun hasPermissions(context: Context): Boolean =
        Settings.canDrawOverlays(context) && (operationMode != OperationMode.SUSPEND || AppSuspender.isAvailable)

    // With overlay access granted, the only missing piece can be the suspender, so the message
    // points there.
    override fun activationBlockedMessage(context: Context): Int =
        if (Settings.canDrawOverlays(context)) R.string.feature_disableApps_operationMode_suspend_needsShizuku
        else R.string.home_finishSetup_message_overlay

    override fun activationBlockedHasAction(context: Context) = true

    override fun requestPermissions(context: Context, navViewModel: NavViewModel) {
        // Follows the same order as the message: overlay access first, then the suspend setup.
        if (Settings.canDrawOverlays(context)) navViewModel.openRoute(NavigationRoutes.ShizukuSetup(ShizukuSetupGoal.SUSPEND))
        else NavigationUtil.openOverlayPermissionsSettings(context)
    }

    //endregion

    /** The apps blocked right now, or none while the feature does not run. */
    fun blockedApps(): Set<String> =
        if (this in FeaturesProvider.getActiveFeatures() && !PauseButtonFeature.isFeaturePaused(this)) Rules.lockedApps()
        else emptySet()

    override fun onAppOpened(context: Context, packageName: String, event: AccessibilityEvent) {
        val subject = foregroundSubject(packageName)
        // Leaving the waited-for subject ends its pass, so it must wait again next time.
        if (subject != waitedFor) waitedFor = null
        // A lock wins over a wait. A subject already let through, or already showing its wait
        // screen, keeps what it has, so repeated events do not restart the timer.
        when (val decision = Rules.lockDecision(subject)) {
            is Rules.LockDecision.Locked ->
                // A suspended app cannot come to the front; should it still, it is blocked as well.
                showBlocked(context, subject)
            is Rules.LockDecision.Wait -> if (subject != waitedFor && overlay.shownFor != subject) {
                showWait(context, subject, decision.waitMs)
            }
            else -> hide(context)
        }
    }

    private fun showBlocked(context: Context, subject: String) {
        overlay.show(
            context,
            subject,
            context.getString(R.string.feature_disableApps_overlay_title),
            listOf(
                context.getString(
                    if (Websites.isWebsite(subject)) R.string.feature_disableApps_overlay_message_website
                    else R.string.feature_disableApps_overlay_message
                ),
                context.getString(R.string.feature_disableApps_overlay_message2)
            ),
            listOf(context.getString(R.string.feature_disableApps_overlay_goBack) to { leave(context) })
        )
    }

    /** Holds [subject] back: first only leaving is offered, after [waitMs] also opening it. */
    private fun showWait(context: Context, subject: String, waitMs: Long) {
        // One leave button is used in both stages of the wait screen.
        val leave = context.getString(R.string.feature_disableApps_wait_leave) to { leave(context) }
        fun show(buttons: List<Pair<String, () -> Unit>>) = overlay.show(
            context,
            subject,
            context.getString(R.string.feature_disableApps_wait_title),
            listOf(context.getString(R.string.feature_disableApps_wait_message)),
            buttons
        )
        // At first only leaving is offered.
        show(listOf(leave))
        // Drops a reveal still pending for an earlier subject, so it cannot fire late.
        mainHandler.removeCallbacksAndMessages(null)
        // After waitMs the screen is rebuilt with open and leave, but only if it still covers this
        // subject. Opening records the pass before hiding.
        mainHandler.postDelayed({
            if (overlay.shownFor == subject) show(listOf(context.getString(R.string.feature_disableApps_wait_open) to {
                waitedFor = subject
                hide(context)
            }, leave))
        }, waitMs)
    }

    // Leaving from here sets no cooldown.
    private fun leave(context: Context) {
        hide(context)
        context.startActivity(NavigationUtil.homeScreenIntent())
    }

    private fun hide(context: Context) {
        // Cancelling the pending reveal keeps a hidden wait screen from reappearing.
        mainHandler.removeCallbacksAndMessages(null)
        overlay.hide(context)
    }

    /**
     * The locked apps changed: in the suspend mode the locked apps are suspended and the others
     * released; otherwise nothing stays suspended.
     */
    fun onLocksChanged(context: Context) {
        // Suspension applies only in suspend mode and while the feature runs unpaused.
        val suspending = operationMode == OperationMode.SUSPEND &&
            this in FeaturesProvider.getActiveFeatures() && !PauseButtonFeature.isFeaturePaused(this)
        if (suspending) {
            val locked = Rules.lockedApps()
            // Suspends first, then releases everything else. For example, with {a, b} locked and
            // {b, c} suspended, a and b end up suspended and c is released.
            AppSuspender.suspend(locked)
            AppSuspender.releaseAllExcept(locked)
        } else if (AppSuspender.hasSuspendedApps) {
            // Outside suspend mode, any suspension left from before is lifted.
            AppSuspender.releaseAll()
        }
    }

    // Brake changes and starts both reuse the same recomputation.
    override fun onBrakeChanged(context: Context) = onLocksChanged(context)

    override fun onStart(context: Context) = onLocksChanged(context)

    override fun onPause(context: Context) {
        hide(context)
        waitedFor = null
        // Recomputes suspension from the active set and pause state as they read at this moment.
        onLocksChanged(context)
    }
}
