package com.dorvorix.digitaldetox.ui.screens.onboarding

import androidx.datastore.preferences.core.booleanPreferencesKey
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes

/** Whether the first-run setup was gone through, and whether it may run again. */
object OnboardingState {
    /** Whether the setup was finished or skipped; until then the app starts with it. */
    var isDone by DataStoreProperty(booleanPreferencesKey("onboarding_done"), false)

    /** The screen the app starts at. */
    val startRoute: NavigationRoutes
        get() = if (isDone) NavigationRoutes.Home else NavigationRoutes.Onboarding

    /** The setup makes rule groups, so it is locked while the brake or the commitment password locks theirs. */
    fun isOnboardingLocked(): Boolean = EmergencyBrakeFeature.locksSettings(RuleGroups.LOCK_ID) ||
        CommitmentPasswordFeature.isFeatureLocked(RuleGroups.LOCK_ID)
}
