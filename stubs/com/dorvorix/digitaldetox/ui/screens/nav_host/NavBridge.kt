package com.dorvorix.digitaldetox.ui.screens.nav_host

import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupGoal

// Temporary, until issue 6.
class NavViewModel {
    fun openRoute(route: NavigationRoutes) {}
}

sealed interface NavigationRoutes {
    data class ManageFeature(val featureId: String) : NavigationRoutes
    data class ShizukuSetup(val goal: ShizukuSetupGoal) : NavigationRoutes
}
