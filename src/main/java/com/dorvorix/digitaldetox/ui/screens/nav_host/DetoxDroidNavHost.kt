package com.dorvorix.digitaldetox.ui.screens.nav_host

import androidx.compose.runtime.Composable
import com.dorvorix.digitaldetox.ui.screens.usage_stats.UsageStatsScreen
import dev.olshevski.navigation.reimagined.NavBackHandler
import dev.olshevski.navigation.reimagined.NavHost

/**
 * Shows the screen of the route on top of the back stack. Each route is drawn in its own entry,
 * which holds that screen's view models and hands them the route's arguments.
 */
@Composable
fun DetoxDroidNavHost(navViewModel: NavViewModel = NavViewModel.navViewModel()) {
    val navController = navViewModel.navController
    NavBackHandler(navController)
    NavHost(navController) { route ->
        when (route) {
            is NavigationRoutes.UsageStats -> UsageStatsScreen(route.packageName)
            else -> {}
        }
    }
}
