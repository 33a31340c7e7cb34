package com.dorvorix.digitaldetox.ui.screens.nav_host

import android.os.Parcelable
import com.dorvorix.digitaldetox.ui.screens.permissions_required.GrantPermissionsCommand
import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupGoal
import kotlinx.parcelize.Parcelize

/** Every screen the app navigates to; kept in the saved back stack, so each is Parcelable. */
sealed interface NavigationRoutes : Parcelable {
    @Parcelize
    data object Home : NavigationRoutes

    @Parcelize
    data object About : NavigationRoutes

    @Parcelize
    data object Onboarding : NavigationRoutes

    /** Usage statistics; with [packageName], that app's sheet is open. */
    @Parcelize
    data class UsageStats(val packageName: String? = null) : NavigationRoutes

    @Parcelize
    data class ManageFeature(val featureId: String) : NavigationRoutes

    @Parcelize
    data class GroupBudget(val groupId: String) : NavigationRoutes

    /** The schedule of a feature or of a rule group (groups keep it under their own id). */
    @Parcelize
    data class FeatureSchedule(val featureId: String) : NavigationRoutes

    @Parcelize
    data object NewRuleGroup : NavigationRoutes

    @Parcelize
    data class RuleGroup(val groupId: String) : NavigationRoutes

    /** The apps and websites a feature or rule group covers. */
    @Parcelize
    data class AppExceptions(val featureId: String) : NavigationRoutes

    @Parcelize
    data object LogViewer : NavigationRoutes

    @Parcelize
    data class PermissionsRequired(val command: GrantPermissionsCommand) : NavigationRoutes

    @Parcelize
    data class ShizukuSetup(val goal: ShizukuSetupGoal) : NavigationRoutes
}
