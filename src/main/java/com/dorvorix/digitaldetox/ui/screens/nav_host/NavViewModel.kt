package com.dorvorix.digitaldetox.ui.screens.nav_host

import androidx.activity.compose.LocalActivity
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.autoSaver
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.SavedStateHandleSaveableApi
import androidx.lifecycle.viewmodel.compose.saveable
import com.dorvorix.digitaldetox.premium.PremiumSheetController
import com.dorvorix.digitaldetox.ui.screens.onboarding.OnboardingState
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.olshevski.navigation.reimagined.NavController
import dev.olshevski.navigation.reimagined.navController
import dev.olshevski.navigation.reimagined.navigate
import dev.olshevski.navigation.reimagined.pop
import dev.olshevski.navigation.reimagined.replaceLast
import dev.olshevski.navigation.reimagined.hilt.hiltViewModel
import javax.inject.Inject

/**
 * The app's back stack, one per activity, starting at [NavigationRoutes.Home] (at the onboarding on
 * the first run, see [OnboardingState.startRoute]). It is kept in the
 * saved state, so it survives the process being killed in the background.
 */
@HiltViewModel
class NavViewModel @Inject constructor(savedStateHandle: SavedStateHandle) : ViewModel() {

    @OptIn(SavedStateHandleSaveableApi::class)
    val navController: NavController<NavigationRoutes> by savedStateHandle.saveable(saver = autoSaver()) {
        navController<NavigationRoutes>(OnboardingState.startRoute)
    }

    /** Opens [route] on top of the current screen. */
    fun openRoute(route: NavigationRoutes) = navController.navigate(route)

    /** Shows [route] in place of the current screen, so going back skips the current one. */
    fun replaceRoute(route: NavigationRoutes) {
        navController.replaceLast(route)
    }

    /** Leaves the current screen; the start screen stays, the system's back then leaves the app. */
    fun navigateBack() {
        if (navController.backstack.entries.size > 1) navController.pop()
    }

    fun openOnboarding() = openRoute(NavigationRoutes.Onboarding)

    /** The premium sheet lies over whatever screen shows. */
    fun openPremium() = PremiumSheetController.show()

    companion object {
        /** The activity's navigation, shared by every screen whatever entry it is drawn in. */
        @Composable
        fun navViewModel(): NavViewModel = hiltViewModel(LocalActivity.current as ComponentActivity)
    }
}
