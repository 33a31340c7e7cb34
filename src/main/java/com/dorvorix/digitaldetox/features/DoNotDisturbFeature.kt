/*
 * Switches do-not-disturb to priority-only while an app it applies to is in front during its
 * schedule, and restores the earlier filter otherwise. Every app opening recomputes the wanted
 * state. setQuiet compares that state with whether a filter is saved, so only transitions touch
 * the system, and the user's own filter is saved once and then put back.
 */
package com.dorvorix.digitaldetox.features

import android.app.NotificationManager
import android.content.Context
import android.view.accessibility.AccessibilityEvent
import androidx.compose.runtime.Composable
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.feature_types.AppExceptionListType
import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.feature_types.FeatureTexts
import com.dorvorix.digitaldetox.feature_types.LockableFeature
import com.dorvorix.digitaldetox.feature_types.OnAppOpenedSubscriptionFeature
import com.dorvorix.digitaldetox.feature_types.PausableFeature
import com.dorvorix.digitaldetox.feature_types.SupportsAppExceptionsFeature
import com.dorvorix.digitaldetox.feature_types.SupportsScheduleFeature
import com.dorvorix.digitaldetox.util.RulesClock
import timber.log.Timber

/**
 * Private, and passed to both delegated implementations, the exception list and the schedule.
 */
private val doNotDisturbFeatureId = Feature.createId(DoNotDisturbFeature::class.java)

/**
 * Turns on do not disturb while one of its apps is in front, inside its schedule, and back to
 * what it was once none is.
 */
object DoNotDisturbFeature : Feature(), PausableFeature, LockableFeature, OnAppOpenedSubscriptionFeature,
    SupportsAppExceptionsFeature by SupportsAppExceptionsFeature.Impl(doNotDisturbFeatureId, AppExceptionListType.ONLY_LIST),
    SupportsScheduleFeature by SupportsScheduleFeature.Impl(doNotDisturbFeatureId) {

    override val texts = FeatureTexts(
        R.string.feature_doNotDisturb,
        R.string.feature_doNotDisturb_subtitle,
        R.string.feature_doNotDisturb_description
    )
    override val iconRes = R.drawable.ic_do_not_disturb
    override val settingsContent: @Composable () -> Unit = doNotDisturbSettingsContent

    /** The interruption filter this feature replaced, or null while it changed nothing. */
    private var replacedFilter: Int? = null

    override fun onAppOpened(context: Context, packageName: String, event: AccessibilityEvent) {
        // Quiet needs both conditions: the schedule covers now, and the foreground subject, a
        // website entry or an app, is covered by the app list.
        setQuiet(context, isScheduled(RulesClock.now()) && appliesTo(foregroundSubject(packageName)))
    }

    // Pausing restores the saved filter.
    override fun onPause(context: Context) = setQuiet(context, false)

    private fun setQuiet(context: Context, quiet: Boolean) {
        val notifications = context.getSystemService(NotificationManager::class.java) ?: return
        // Acting only on a change keeps the saved filter from being overwritten. Asking for quiet
        // while a filter is saved, or for no quiet while none is, returns early.
        if (quiet == (replacedFilter != null) || !notifications.isNotificationPolicyAccessGranted) return
        // Without access to the policy the filter stays as the user set it.
        runCatching {
            if (quiet) {
                // Saves the user's filter before switching to priority.
                replacedFilter = notifications.currentInterruptionFilter
                notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
            } else {
                // Falls back to allowing all when nothing was saved. The saved value is cleared
                // only after this call returns, so a failed restore is tried again by the next
                // non-quiet call.
                notifications.setInterruptionFilter(replacedFilter ?: NotificationManager.INTERRUPTION_FILTER_ALL)
                replacedFilter = null
            }
        }.onFailure { Timber.w(it, "Could not change do not disturb") }
    }
}
