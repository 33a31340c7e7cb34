/*
 * Draws the screen for the route on top of the activity's shared navigation controller. A when
 * maps each NavigationRoutes case to its screen and hands the fields of data-class routes on as
 * arguments. System back is given to the controller.
 */
package com.dorvorix.digitaldetox.ui.screens.nav_host

import androidx.compose.runtime.Composable
import com.dorvorix.digitaldetox.ui.screens.about.AboutScreen
import com.dorvorix.digitaldetox.ui.screens.logs.LogViewerScreen
import com.dorvorix.digitaldetox.ui.screens.usage_stats.UsageStatsScreen
import com.dorvorix.digitaldetox.ui.screens.feature.ManageFeatureScreen
import com.dorvorix.digitaldetox.ui.screens.permissions_required.PermissionsRequiredScreen
import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupScreen
import com.dorvorix.digitaldetox.ui.screens.app_exceptions.AppExceptionsScreen
import com.dorvorix.digitaldetox.ui.screens.rule_groups.GroupBudgetScreen
import com.dorvorix.digitaldetox.ui.screens.rule_groups.NewRuleGroupScreen
import com.dorvorix.digitaldetox.ui.screens.rule_groups.RuleGroupScreen
import com.dorvorix.digitaldetox.ui.screens.schedule.FeatureScheduleScreen
import com.dorvorix.digitaldetox.ui.screens.home.HomeScreen
import com.dorvorix.digitaldetox.ui.screens.onboarding.OnboardingScreen
import dev.olshevski.navigation.reimagined.NavBackHandler
import dev.olshevski.navigation.reimagined.NavHost

/**
 * Shows the screen of the route on top of the back stack. Each route is drawn in its own entry,
 * which holds that screen's view models and hands them the route's arguments.
 */
@Composable
fun DetoxDroidNavHost(navViewModel: NavViewModel = NavViewModel.navViewModel()) {
    // The same controller every screen gets, because navViewModel() is scoped to the activity.
    val navController = navViewModel.navController
    // Lets system back pop the controller's stack; it is composed before NavHost, so a screen's
    // own BackHandler, registered later, takes precedence.
    NavBackHandler(navController)
    // The when is exhaustive over the sealed routes, so a new route without a branch fails to
    // compile.
    NavHost(navController) { route ->
        when (route) {
            NavigationRoutes.About -> AboutScreen()
            // LogViewerScreen takes its NavViewModel from the default, which is the activity's.
            NavigationRoutes.LogViewer -> LogViewerScreen()
            is NavigationRoutes.UsageStats -> UsageStatsScreen(route.packageName)
            is NavigationRoutes.ManageFeature -> ManageFeatureScreen(route.featureId)
            is NavigationRoutes.PermissionsRequired -> PermissionsRequiredScreen(route.command)
            is NavigationRoutes.ShizukuSetup -> ShizukuSetupScreen(route.goal)
            is NavigationRoutes.RuleGroup -> RuleGroupScreen(route.groupId)
            NavigationRoutes.NewRuleGroup -> NewRuleGroupScreen()
            is NavigationRoutes.GroupBudget -> GroupBudgetScreen(route.groupId)
            is NavigationRoutes.FeatureSchedule -> FeatureScheduleScreen(route.featureId)
            is NavigationRoutes.AppExceptions -> AppExceptionsScreen(route.featureId)
            NavigationRoutes.Home -> HomeScreen()
            NavigationRoutes.Onboarding -> OnboardingScreen()
        }
    }
}
