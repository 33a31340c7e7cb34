/*
 * Grants the write-secure-settings permission from onboarding. When a one-tap grant is possible,
 * the view model performs it; otherwise the Shizuku setup route opens with the grayscale goal.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

import androidx.compose.runtime.State
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupGoal

internal class OneTapGrantAction(
    private val viewModel: OnboardingViewModel,
    private val navViewModel: NavViewModel,
    private val canOneTapGrant: State<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // canOneTapGrant is read at tap time, so the branch follows its current value.
        if (canOneTapGrant.value) {
            viewModel.grantWriteSecureSettings()
        } else {
            // Otherwise the permission is granted through the Shizuku setup.
            navViewModel.openRoute(NavigationRoutes.ShizukuSetup(ShizukuSetupGoal.GRAYSCALE))
        }
    }
}
