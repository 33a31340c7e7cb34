/*
 * Builds the start screen as a lazy column of items under a top bar. The scaffold sits inside a
 * box, so the droid's caught overlay is drawn above it. One remembered droid state is shared by
 * the droid item and the overlay. HomeViewModel supplies the cards' visibility flags, today's
 * screen time and the actions, and it is refreshed each time the screen resumes. The brake and
 * password state tokens serve only as keys for reading again whether the brake holds and whether
 * uninstalling is blocked.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.DetoxDroidState
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.widgets.IconCard
import com.dorvorix.digitaldetox.ui.widgets.rememberAccessibilityConsent
import com.dorvorix.digitaldetox.util.observeAsState
import com.dorvorix.digitaldetox.util.toHrMinString
import dev.olshevski.navigation.reimagined.hilt.hiltViewModel
import kotlin.time.Duration.Companion.milliseconds

/**
 * The start screen: the droid, whether the service runs, the cards asking for what is still
 * missing, today's screen time, the rule groups, and the ways to about, to the features no step
 * runs and to uninstalling.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    viewModel: HomeViewModel = hiltViewModel(),
    navViewModel: NavViewModel = NavViewModel.navViewModel(),
) {
    // observeAsState turns lifecycle events into state, so the effect below restarts with each new
    // event.
    val lifecycle = LocalLifecycleOwner.current.lifecycle.observeAsState().value
    // The cards are read again whenever the screen comes back, e.g. from a settings screen.
    LaunchedEffect(lifecycle) { if (lifecycle == Lifecycle.Event.ON_RESUME) viewModel.refresh() }
    // Remembered here rather than in the droid item, so the overlay outside the Scaffold reads the
    // same state.
    val droid = remember { SleepyDroidState() }

    // The overlay is composed after the Scaffold in this box, so it is drawn on top of it, top bar
    // included.
    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.app_displayName)) },
                    actions = {
                        IconButton(onClick = { navViewModel.openRoute(NavigationRoutes.About) }) {
                            // The only top-bar action, opening the About route.
                            Icon(Icons.Default.Info, contentDescription = stringResource(R.string.navigation_about))
                        }
                    },
                )
            }
        ) { padding ->
            LazyColumn(Modifier.fillMaxSize(), contentPadding = padding) {
                // Items appear in this order. The force-stopped and battery cards compose nothing
                // while their flags are false.
                item { SleepyDroid(droid, Modifier.padding(vertical = 8.dp)) }
                item { ServiceStateCard(viewModel) }
                item { FinishSetupCard(navViewModel) }
                item { ForceStoppedCard(viewModel) }
                item { BatteryOptimizationCard(viewModel) }
                item { ScreenTimeCard(viewModel, navViewModel) }
                item { HomeScreenRuleGroupsItem() }
                // The last item holds the features no step runs and the uninstall entry.
                item { MoreSection(viewModel, navViewModel) }
            }
        }
        DroidCaughtOverlay(droid)
    }
}

/** Whether the service runs (or the brake holds everything), with start or stop. */
@Composable
private fun ServiceStateCard(viewModel: HomeViewModel) {
    val state by DetoxDroidAccessibilityService.state.collectAsState()
    val brakeToken by EmergencyBrakeFeature.stateToken.collectAsState()
    // isBraking is a plain property, not a flow, so it is read again only when stateToken emits a
    // new value.
    val braking = remember(brakeToken) { EmergencyBrakeFeature.isBraking }
    // The consent is asked for only when starting the service from a state other than Paused.
    val consent = rememberAccessibilityConsent()
    IconCard(
        icon = Icons.Default.PowerSettingsNew,
        title = stringResource(
            when {
                // The brake is checked first, so while it holds it hides the service's own state.
                braking -> R.string.home_state_braking
                state == DetoxDroidState.Active -> R.string.home_state_active
                state == DetoxDroidState.Paused -> R.string.home_state_paused
                else -> R.string.home_state_inactive
            }
        ),
    ) {
        // Only Active gets the stop button. Paused and inactive both get start, and so does
        // braking unless the service is Active.
        if (state == DetoxDroidState.Active) {
            OutlinedButton(onClick = viewModel::stop) { Text(stringResource(R.string.home_stop)) }
        } else {
            // Turning the service on asks for consent first; ending a pause does not.
            Button(onClick = {
                if (state == DetoxDroidState.Paused) viewModel.start() else consent.ask(viewModel::start)
            }) { Text(stringResource(R.string.home_start)) }
        }
    }
}

/**
 * Composes nothing while the flag is false. The guide button opens the same guide as the battery
 * card's why button.
 */
@Composable
private fun ForceStoppedCard(viewModel: HomeViewModel) {
    // Collected as state, so the card goes away as soon as the view model sets the flag to false.
    val shown by viewModel.showForceStoppedCard.collectAsState()
    if (!shown) return
    IconCard(icon = Icons.Default.Warning, title = stringResource(R.string.reliability_forceStopped_title)) {
        Text(stringResource(R.string.reliability_forceStopped_message), style = MaterialTheme.typography.bodySmall)
        Row {
            TextButton(onClick = viewModel::openDontKillMyAppGuide) { ForceStoppedHowToText() }
            TextButton(onClick = viewModel::dismissForceStoppedCard) { ForceStoppedDismissText() }
        }
    }
}

/**
 * Built like the force-stopped card, with a third button that opens the battery optimization
 * settings.
 */
@Composable
private fun BatteryOptimizationCard(viewModel: HomeViewModel) {
    val shown by viewModel.showBatteryCard.collectAsState()
    if (!shown) return
    IconCard(icon = Icons.Default.BatteryAlert, title = stringResource(R.string.home_batteryOptimization_title)) {
        Text(stringResource(R.string.home_batteryOptimization_message), style = MaterialTheme.typography.bodySmall)
        Row {
            TextButton(onClick = viewModel::openDontKillMyAppGuide) { BatteryOptimizationWhyText() }
            TextButton(onClick = viewModel::dismissBatteryCard) { BatteryOptimizationDismissText() }
            TextButton(onClick = viewModel::openBatteryOptimizationSettings) { BatteryOptimizationActionText() }
        }
    }
}

/** Today's screen time; a tap opens the usage statistics. */
@Composable
private fun ScreenTimeCard(viewModel: HomeViewModel, navViewModel: NavViewModel) {
    val context = LocalContext.current
    val summary by viewModel.screenTime.collectAsState()
    // Shared by the card's click and the button shown when everything was left out.
    val openUsageStats = { navViewModel.openRoute(NavigationRoutes.UsageStats()) }
    IconCard(
        icon = Icons.Default.Timer,
        title = stringResource(R.string.home_screenTime_today),
        modifier = Modifier.clickable(onClick = openUsageStats),
    ) {
        // Copied to a local val because a delegated property cannot be smart-cast. The local lets
        // the branches below use it as non-null.
        val today = summary
        when {
            // Null means no summary is available. Zero time with nothing left out falls to the
            // last branch and is shown as a zero duration.
            today == null -> Text(stringResource(R.string.home_screenTime_unavailable))
            // Nothing counted, yet time was spent: every app used today is left out of the count.
            today.screenTimeMs == 0L && today.leftOutMs > 0L -> {
                Text(stringResource(R.string.home_screenTime_allLeftOut), style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = openUsageStats) { Text(stringResource(R.string.home_screenTime_allLeftOut_action)) }
            }
            else -> Text(
                today.screenTimeMs.milliseconds.toHrMinString(context),
                style = MaterialTheme.typography.headlineSmall,
            )
        }
    }
}

/**
 * The features no step runs, each opening its screen, then uninstalling, asked again in a dialog,
 * and blocked while the brake or the password holds.
 */
@Composable
private fun MoreSection(viewModel: HomeViewModel, navViewModel: NavViewModel) {
    // Changing either token recomputes blocked; isUninstallBlocked is called only then.
    val brakeToken by EmergencyBrakeFeature.stateToken.collectAsState()
    val passwordToken by CommitmentPasswordFeature.stateToken.collectAsState()
    val blocked = remember(brakeToken, passwordToken) { viewModel.isUninstallBlocked() }
    // Whether the uninstall confirmation dialog is open.
    var asking by remember { mutableStateOf(false) }
    Column {
        Text(
            stringResource(R.string.home_section_more),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp),
        )
        // Lists only the features that no Step entry refers to, in featureList order. Example:
        // with A, B and C where only B belongs to a step, A and C are listed.
        for (feature in FeaturesProvider.featureList.filter { feature -> Step.entries.none { it.feature == feature } }) {
            // Each row opens its feature's management route by id. The icon has no content
            // description because the title beside it names the feature.
            ListItem(
                headlineContent = { Text(stringResource(feature.texts.title)) },
                modifier = Modifier.clickable { navViewModel.openRoute(NavigationRoutes.ManageFeature(feature.id)) },
                supportingContent = { Text(stringResource(feature.texts.subtitle)) },
                leadingContent = { Icon(painterResource(feature.iconRes), contentDescription = null) },
            )
        }
        // Disabled while blocked, so the dialog cannot be opened then.
        TextButton(onClick = { asking = true }, enabled = !blocked, modifier = Modifier.padding(horizontal = 8.dp)) {
            HomeScreenUninstallText()
        }
        // The hint switches with the same blocked value as the button.
        Text(
            stringResource(if (blocked) R.string.home_uninstall_blocked_hint else R.string.home_uninstall_hint),
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 24.dp),
        )
    }
    // The dialog is composed outside the Column. Confirm clears asking before calling uninstall,
    // and cancel or dismiss only clear it.
    if (asking) {
        AlertDialog(
            onDismissRequest = { asking = false },
            title = { Text(stringResource(R.string.home_uninstall_dialog_title)) },
            text = { Text(stringResource(R.string.home_uninstall_dialog_message)) },
            confirmButton = {
                TextButton(onClick = {
                    asking = false
                    viewModel.uninstall()
                }) { HomeScreenUninstallText() }
            },
            dismissButton = { TextButton(onClick = { asking = false }) { Text(stringResource(R.string.action_cancel)) } },
        )
    }
}
