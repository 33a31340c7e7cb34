/*
 * Lets the user pick how a locked app is blocked, using two option cards whose selection comes
 * from the view model's state flow. A choice is written back through setOperationMode. If SUSPEND
 * is chosen while AppSuspender reports it is not available, the mode is still saved, and the user
 * is also sent to the setup route with the SUSPEND goal.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.disable_apps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.DisableAppsFeature.OperationMode
import com.dorvorix.digitaldetox.system_integration.AppSuspender
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupGoal
import com.dorvorix.digitaldetox.ui.theme.brandTone
import com.dorvorix.digitaldetox.ui.widgets.CardOption
import com.dorvorix.digitaldetox.ui.widgets.OptionCards
import com.dorvorix.digitaldetox.ui.widgets.SectionHeader

/**
 * The settings section of the disable-apps feature: how a locked app is blocked. Suspending needs
 * Shizuku; choosing it without opens Shizuku's setup.
 */
@Composable
fun DisableAppsFeatureSettingsSection(
    model: DisableAppsFeatureSettingsViewModel = viewModel(),
    navViewModel: NavViewModel = NavViewModel.navViewModel(),
) {
    SectionHeader(stringResource(R.string.feature_disableApps_operationMode))
    // The highlighted card follows the collected flow, so it moves only after setOperationMode has
    // updated the flow. Only the suspend card passes a fifth text, its requirement.
    OptionCards(
        options = listOf(
            CardOption(
                OperationMode.BLOCK,
                Icons.Default.Block,
                stringResource(R.string.feature_disableApps_operationMode_block),
                stringResource(R.string.feature_disableApps_operationMode_block_description),
            ),
            CardOption(
                OperationMode.SUSPEND,
                Icons.Default.PauseCircle,
                stringResource(R.string.feature_disableApps_operationMode_suspend),
                stringResource(R.string.feature_disableApps_operationMode_suspend_description),
                stringResource(R.string.feature_disableApps_operationMode_suspend_requirement),
            ),
        ),
        selected = model.operationMode.collectAsState().value,
        tone = brandTone(R.color.pink),
        onSelect = { mode ->
            model.setOperationMode(mode)
            if (mode == OperationMode.SUSPEND && !AppSuspender.isAvailable) {
                // The mode is set before this check, so opening setup comes in addition to saving
                // SUSPEND, not instead of it. With the suspender available, no navigation happens.
                navViewModel.openRoute(NavigationRoutes.ShizukuSetup(ShizukuSetupGoal.SUSPEND))
            }
        },
    )
}
