/*
 * Builds the screen for one feature looked up by id: a top bar with its title and back button, an
 * icon and description row, an on/off tile, and then the feature's own settings plus tiles for its
 * exceptions and schedule, wrapped in PasswordLockGate. The switch is routed per feature. Steps
 * get none. The commitment password reads and toggles through CommitmentPasswordViewModel, so
 * flipping it opens a dialog instead of changing state at once. Every other feature goes through
 * FeatureViewModel. The exceptions and schedule tiles appear only for features that implement the
 * matching interface, and they navigate through NavViewModel with the feature's id.
 */
package com.dorvorix.digitaldetox.ui.screens.feature

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.feature_types.SupportsAppExceptionsFeature
import com.dorvorix.digitaldetox.feature_types.SupportsScheduleFeature
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.about.AppBackButton
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.CommitmentPasswordState
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.CommitmentPasswordViewModel
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.PasswordLockGate
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.widgets.SectionHeader
import com.dorvorix.digitaldetox.ui.widgets.SettingsGroup
import com.dorvorix.digitaldetox.ui.widgets.SimpleListTile
import dev.olshevski.navigation.reimagined.hilt.hiltViewModel

/**
 * The screen of one feature: what it does, its switch, and its settings behind the lock of the
 * commitment password and the emergency brake.
 */
@Composable
fun ManageFeatureScreen(
    featureId: String,
    viewModel: FeatureViewModel = hiltViewModel(defaultArguments = bundleOf("featureId" to featureId)),
    navViewModel: NavViewModel = NavViewModel.navViewModel(),
) {
    // An unknown id makes the screen compose nothing at all, not even the top bar or back button.
    // By then the view models have already been obtained through the default arguments.
    val feature = FeaturesProvider.getFeatureById(featureId) ?: return
    // The whole body scrolls as one column, so a long settingsContent pushes the rule tiles
    // further down instead of scrolling on its own.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(feature.texts.title)) },
                navigationIcon = { AppBackButton(navViewModel) },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
        ) {
            Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The icon has no content description, so screen readers take the meaning from the
                // description text beside it.
                Icon(painterResource(feature.iconRes), contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                Text(
                    text = stringResource(feature.texts.description),
                    modifier = Modifier.padding(start = 16.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The switch sits outside PasswordLockGate, so it is composed whatever the gate does
            // with its content.
            ActivationTile(feature, viewModel)
            // Only the feature's own settings and its exception and schedule tiles are passed to
            // the gate, which is keyed by the feature id.
            PasswordLockGate(featureId) {
                feature.settingsContent()
                RuleOwnerTiles(feature, navViewModel)
            }
        }
    }
}

/**
 * The feature's switch. The steps have none: they run while a rule group uses them. The
 * commitment password is switched on by setting a password and off by entering it.
 */
@Composable
private fun ActivationTile(feature: Feature, viewModel: FeatureViewModel) {
    // A feature used by any Step gets no switch, because whether it runs depends on rule groups
    // and not on a flag of its own.
    if (Step.entries.any { it.feature == feature }) return
    if (feature == CommitmentPasswordFeature) {
        val passwordModel: CommitmentPasswordViewModel = viewModel()
        // Any state other than NOT_SET, whether locked or unlocked, shows the switch as on.
        val isSet = passwordModel.currentState.collectAsState().value != CommitmentPasswordState.NOT_SET
        // Toggling only opens the walkthrough or the unlock dialog. The switch follows
        // currentState, so it moves only once the password is saved or verified.
        ActivationTile(feature, isSet, passwordModel::onActivationToggled)
    } else {
        // Other features read and write their active flag through FeatureViewModel, which was
        // built with this screen's featureId.
        ActivationTile(feature, viewModel.featureIsActive.collectAsState().value, viewModel::setActive)
    }
}

/**
 * Tapping anywhere on the tile does the same as the switch: with active false, either one calls
 * onChange(true).
 */
@Composable
private fun ActivationTile(feature: Feature, active: Boolean, onChange: (Boolean) -> Unit) = SimpleListTile(
    title = stringResource(feature.texts.title),
    subtitle = stringResource(feature.texts.subtitle),
    checked = active,
    onCheckedChange = onChange,
    onClick = { onChange(!active) },
)

/** The apps and websites the feature covers and its schedule, where it has them. */
@Composable
private fun RuleOwnerTiles(feature: Feature, navViewModel: NavViewModel) {
    // A feature that implements neither interface gets no header or group at all.
    if (feature !is SupportsAppExceptionsFeature && feature !is SupportsScheduleFeature) return
    SectionHeader(stringResource(R.string.feature_settings_advanced))
    SettingsGroup {
        // Each tile opens its route with the feature's id, so the target screen knows which
        // feature to edit.
        if (feature is SupportsAppExceptionsFeature) {
            SimpleListTile(
                title = stringResource(R.string.feature_settings_exceptions),
                leadingIcon = Icons.Default.Apps,
                showArrow = true,
                onClick = { navViewModel.openRoute(NavigationRoutes.AppExceptions(feature.id)) },
            )
        }
        if (feature is SupportsScheduleFeature) {
            SimpleListTile(
                title = stringResource(R.string.feature_settings_schedule),
                subtitle = stringResource(R.string.feature_settings_schedule_description),
                leadingIcon = Icons.Default.Schedule,
                showArrow = true,
                onClick = { navViewModel.openRoute(NavigationRoutes.FeatureSchedule(feature.id)) },
            )
        }
    }
}
