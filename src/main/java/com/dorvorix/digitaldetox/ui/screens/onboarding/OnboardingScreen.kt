/*
 * Runs the first-run setup as a sequence of pages driven by the view model's page. The bottom bar
 * moves forward or leaves, and system back on the middle pages steps one page back. Every page
 * reads from and writes to the same OnboardingViewModel. The permission pages read system state
 * again through rememberOnResume, so coming back from a settings screen updates their cards.
 * Leaving, by finishing or by a confirmed skip, replaces the whole back stack with home, so back
 * cannot return to the setup. The done page sums up the rule group the choices produced.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

import android.content.Context
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Accessibility
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.GrayscaleAppsFeature
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.Rules
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.DetoxDroidState
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.widgets.DurationPickerDialog
import com.dorvorix.digitaldetox.ui.widgets.IconCard
import com.dorvorix.digitaldetox.ui.widgets.rememberAccessibilityConsent
import com.dorvorix.digitaldetox.util.BatteryOptimizationHelper
import com.dorvorix.digitaldetox.util.NotificationHelper
import com.dorvorix.digitaldetox.util.UsageAccessUtil
import com.dorvorix.digitaldetox.util.observeAsState
import dev.olshevski.navigation.reimagined.hilt.hiltViewModel
import dev.olshevski.navigation.reimagined.replaceAll

/** The pages between the welcome and the summary, which count as the steps of the setup. */
private const val STEPS = 5

/**
 * The first-run setup, also opened again from about: which apps distract, how strictly to hold
 * them back, and the permissions the app works with. It ends on a summary of the rule group the
 * choices became, and leaves for home.
 */
@Composable
fun OnboardingScreen(
    viewModel: OnboardingViewModel = hiltViewModel(),
    navViewModel: NavViewModel = NavViewModel.navViewModel(),
) {
    // Read through a delegate, so every page change recomposes the bar, the progress line and the
    // page.
    val page by viewModel.page.collectAsState()
    // Kept with remember only, so an open skip dialog is lost on a configuration change.
    var askingSkip by remember { mutableStateOf(false) }
    // replaceAll drops every entry, including the one the setup was opened from, and leaves home
    // alone on the stack.
    val leave = { navViewModel.navController.replaceAll(NavigationRoutes.Home) }
    // Disabled on welcome and done, so back there falls through to the nav host's handler instead
    // of stepping a page.
    BackHandler(enabled = page != OnboardingPage.WELCOME && page != OnboardingPage.DONE) { viewModel.back() }

    Scaffold(
        bottomBar = {
            Row(
                Modifier.fillMaxWidth().padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Hidden on done, where the main button already leaves.
                if (page != OnboardingPage.DONE) {
                    TextButton(onClick = { askingSkip = true }) { Text(stringResource(R.string.onboarding_action_skipSetup)) }
                }
                Spacer(Modifier.weight(1f))
                // The handler is chosen at composition: on done it leaves, on every other page it
                // asks for the next page. The button has no enabled condition, so any page can be
                // passed.
                Button(onClick = if (page == OnboardingPage.DONE) leave else viewModel::next) {
                    Text(
                        stringResource(
                            when (page) {
                                OnboardingPage.WELCOME -> R.string.onboarding_action_getStarted
                                OnboardingPage.DONE -> R.string.action_done
                                else -> R.string.onboarding_action_next
                            }
                        )
                    )
                }
            }
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The step number is the page's ordinal. It reads 1 to STEPS only while the enum
            // declares welcome first and the five steps next in this order; an ordinal of 3 shows
            // step 3 of 5.
            if (page != OnboardingPage.WELCOME && page != OnboardingPage.DONE) {
                Text(
                    stringResource(R.string.onboarding_progress_stepOf, page.ordinal, STEPS),
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.padding(top = 16.dp),
                )
            }
            // Exhaustive over the pages, so a new page needs a branch here.
            when (page) {
                OnboardingPage.WELCOME -> WelcomePage()
                OnboardingPage.USAGE_ACCESS -> UsageAccessPage()
                OnboardingPage.APPS -> AppsPage(viewModel)
                OnboardingPage.PRESET -> PresetPage(viewModel)
                OnboardingPage.PERMISSIONS -> PermissionsPage(viewModel, navViewModel)
                OnboardingPage.RELIABILITY -> ReliabilityPage(viewModel)
                OnboardingPage.DONE -> DonePage(viewModel)
            }
        }
    }

    // On confirm, the view model's skip runs before leave replaces the stack.
    if (askingSkip) {
        AlertDialog(
            onDismissRequest = { askingSkip = false },
            title = { Text(stringResource(R.string.onboarding_skipSetup_dialog_title)) },
            text = { Text(stringResource(R.string.onboarding_skipSetup_dialog_message)) },
            confirmButton = {
                TextButton(onClick = {
                    askingSkip = false
                    viewModel.skip()
                    leave()
                }) { Text(stringResource(R.string.onboarding_skipSetup_dialog_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { askingSkip = false }) { Text(stringResource(R.string.action_cancel)) }
            },
        )
    }
}

/** A page's title and what it is about. */
@Composable
private fun PageHeader(title: Int, message: Int) {
    // The top padding separates the title from the progress line or the screen's top edge.
    Text(stringResource(title), style = MaterialTheme.typography.headlineSmall, modifier = Modifier.padding(top = 16.dp))
    Text(stringResource(message), style = MaterialTheme.typography.bodyMedium)
}

/** A scrolling column for the rest of a page. */
@Composable
private fun ColumnScope.PageBody(content: @Composable ColumnScope.() -> Unit) {
    // weight(1f) takes the height left after the header in the page column, and verticalScroll
    // scrolls only within it. Weight needs ColumnScope, which is why this is an extension.
    Column(
        Modifier.weight(1f).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        content = content,
    )
}

/** A value read again each time the screen comes back to the front, e.g. from a settings screen. */
@Composable
private fun <T> rememberOnResume(vararg keys: Any?, read: () -> T): T {
    // The value of the observed lifecycle state is a remember key, so read runs again each time it
    // changes.
    val lifecycle = LocalLifecycleOwner.current.lifecycle.observeAsState().value
    // Also reruns read when any of the caller's keys changes.
    return remember(lifecycle, *keys) { read() }
}

@Composable
private fun ColumnScope.WelcomePage() {
    PageHeader(R.string.onboarding_welcome_title, R.string.onboarding_welcome_message)
    PageBody { Text(stringResource(R.string.onboarding_welcome_privacy), style = MaterialTheme.typography.bodySmall) }
}

@Composable
private fun ColumnScope.UsageAccessPage() {
    val context = LocalContext.current
    // Read again on resume, so after the user comes back from the settings screen, the grant
    // button gives way to the granted text.
    val granted = rememberOnResume { UsageAccessUtil.hasUsageAccess(context) }
    PageHeader(R.string.onboarding_usageAccess_title, R.string.onboarding_usageAccess_message)
    PageBody {
        if (granted) {
            Text(stringResource(R.string.onboarding_usageAccess_granted), color = MaterialTheme.colorScheme.primary)
        } else {
            // Remembered per context so the click action is not rebuilt on each recomposition.
            Button(onClick = remember(context) { UsageAccessAction(context) }) {
                Text(stringResource(R.string.onboarding_usageAccess_grant))
            }
            // Usage access is optional; the next button stays enabled without it.
            Text(stringResource(R.string.onboarding_usageAccess_skipHint), style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun ColumnScope.AppsPage(viewModel: OnboardingViewModel) {
    val context = LocalContext.current
    // Null while the list loads, empty if there is nothing to list.
    val apps by viewModel.apps.collectAsState()
    // Kept as the State holder and handed to the row content, which reads its value there.
    val hasUsageData = viewModel.hasUsageData.collectAsState()
    PageHeader(R.string.onboarding_apps_title, R.string.onboarding_apps_message)
    val rows = apps
    when {
        rows == null -> Text(stringResource(R.string.onboarding_apps_loading))
        rows.isEmpty() -> Text(stringResource(R.string.onboarding_apps_empty))
        else -> {
            // Counts the checked rows for the plural; with 3 of 12 checked, the quantity is 3.
            val selected = rows.count { it.checked }
            Text(
                pluralStringResource(R.plurals.onboarding_apps_selectedCount, selected, selected),
                style = MaterialTheme.typography.labelLarge,
            )
            // Built once per composition of the page and called for each index with the item
            // scope.
            val row = AppListItemContent(rows, context, viewModel, hasUsageData)
            // A lazy list cannot sit inside a verticalScroll column, so this page uses its own
            // weighted LazyColumn instead of PageBody.
            LazyColumn(Modifier.weight(1f)) {
                // key and contentType come from lookups built over the same rows, indexed like the
                // items.
                items(
                    count = rows.size,
                    key = ItemKeyLookup(PackageNameKey, rows),
                    contentType = ItemContentTypeLookup(NoContentType, rows),
                ) { index -> row(this, index) }
            }
        }
    }
}

@Composable
private fun ColumnScope.PresetPage(viewModel: OnboardingViewModel) {
    val preset by viewModel.preset.collectAsState()
    val budgetMinutes = viewModel.budgetMinutes.collectAsState()
    // Opens and closes the duration picker below.
    val showBudgetDialog = remember { mutableStateOf(false) }
    PageHeader(R.string.onboarding_preset_title, R.string.onboarding_preset_message)
    PageBody {
        // Each card is selected by comparing the current preset with its own constant.
        PresetCard(
            R.string.onboarding_preset_gentle, R.string.onboarding_preset_gentle_description,
            preset == OnboardingPreset.GENTLE, onClick = remember(viewModel) { SelectGentlePresetAction(viewModel) },
        )
        // Only the balanced card carries a badge.
        PresetCard(
            R.string.onboarding_preset_balanced, R.string.onboarding_preset_balanced_description,
            preset == OnboardingPreset.BALANCED, onClick = remember(viewModel) { SelectBalancedPresetAction(viewModel) },
            badge = stringResource(R.string.onboarding_preset_balanced_badge),
        )
        PresetCard(
            R.string.onboarding_preset_strict, R.string.onboarding_preset_strict_description,
            preset == OnboardingPreset.STRICT, onClick = remember(viewModel) { SelectStrictPresetAction(viewModel) },
        )
        // The suggested note is added only when the chosen minutes equal the preset's
        // suggestedBudgetMinutes. If that is 60, a budget of 60 shows the note and 45 does not.
        ListItem(
            headlineContent = { Text(stringResource(R.string.onboarding_preset_budget)) },
            supportingContent = {
                Text(
                    stringResource(R.string.onboarding_preset_budget_description) +
                        if (budgetMinutes.value == preset.suggestedBudgetMinutes) {
                            " · " + stringResource(R.string.onboarding_preset_budget_suggested)
                        } else {
                            ""
                        }
                )
            },
            trailingContent = { PresetBudgetLabel(budgetMinutes)() },
            modifier = Modifier.clickable(onClick = remember(showBudgetDialog) { OpenBudgetDialogAction(showBudgetDialog) }),
        )
    }
    // The picker starts at the current budget, and a chosen value goes to setBudgetMinutes.
    if (showBudgetDialog.value) {
        DurationPickerDialog(
            titleText = stringResource(R.string.onboarding_preset_budget),
            initialMinutes = budgetMinutes.value,
            onValueSelected = viewModel::setBudgetMinutes,
            onDismissRequest = { showBudgetDialog.value = false },
        )
    }
}

/** One of the presets to choose from. */
@Composable
private fun PresetCard(title: Int, description: Int, selected: Boolean, onClick: () -> Unit, badge: String? = null) {
    // The selected card gets a 2 dp border in the primary colour instead of the default outline.
    OutlinedCard(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        border = if (selected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else CardDefaults.outlinedCardBorder(),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // With a null onClick the radio only shows the state; the card takes the click.
            RadioButton(selected = selected, onClick = null)
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(title), style = MaterialTheme.typography.titleMedium)
                    // Drawn only when a badge text is given.
                    badge?.let { Badge { BadgeContent(it)(this) } }
                }
                Text(stringResource(description), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** A permission: what it is for, and either that it is granted or the way to grant it. */
@Composable
private fun PermissionCard(icon: ImageVector, title: Int, description: Int, granted: Boolean, action: String, onAction: () -> Unit) {
    IconCard(icon = icon, title = stringResource(title)) {
        Text(stringResource(description), style = MaterialTheme.typography.bodySmall)
        // A granted permission replaces the action button with the granted text.
        if (granted) {
            Text(stringResource(R.string.onboarding_permissions_state_granted), color = MaterialTheme.colorScheme.primary)
        } else {
            TextButton(onClick = onAction) { Text(action) }
        }
    }
}

@Composable
private fun ColumnScope.PermissionsPage(viewModel: OnboardingViewModel, navViewModel: NavViewModel) {
    val context = LocalContext.current
    // Any service state other than Inactive counts as granted.
    val serviceState by DetoxDroidAccessibilityService.state.collectAsState()
    val writeSecureSettingsGranted = viewModel.writeSecureSettingsGranted.collectAsState()
    val canOneTapGrant = viewModel.canOneTapGrant.collectAsState()
    val consent = rememberAccessibilityConsent()
    // Bumped by the answer to the notification request, so the card reads the permission again.
    var notificationAnswers by remember { mutableIntStateOf(0) }
    // The answer's boolean is ignored. The counter only keys the check below, which reads the real
    // permission.
    val notificationLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { notificationAnswers++ }
    val notificationsGranted = rememberOnResume(notificationAnswers) { NotificationHelper.hasNotificationPermission(context) }
    // Read again on each resume, such as after returning from the overlay settings.
    val overlayGranted = rememberOnResume { Settings.canDrawOverlays(context) }
    // Run on each resume only for its effect; the result is discarded.
    rememberOnResume { viewModel.refreshPermissions() }

    PageHeader(R.string.onboarding_permissions_title, R.string.onboarding_permissions_message)
    PageBody {
        // The action label depends on whether write secure settings is granted. The action object
        // is built fresh on each composition.
        PermissionCard(
            Icons.Default.Accessibility, R.string.onboarding_permissions_accessibility,
            R.string.onboarding_permissions_accessibility_description,
            granted = serviceState != DetoxDroidState.Inactive,
            action = stringResource(
                if (writeSecureSettingsGranted.value) R.string.onboarding_permissions_accessibility_auto
                else R.string.onboarding_permissions_accessibility_manual
            ),
            onAction = AccessibilityConsentAction(consent, viewModel, context, writeSecureSettingsGranted),
        )
        PermissionCard(
            Icons.Default.Notifications, R.string.onboarding_permissions_notifications,
            R.string.onboarding_permissions_notifications_description, notificationsGranted,
            stringResource(R.string.action_grantPermission), NotificationPermissionAction(notificationLauncher),
        )
        PermissionCard(
            Icons.Default.Layers, R.string.onboarding_permissions_overlay,
            R.string.onboarding_permissions_overlay_description, overlayGranted,
            stringResource(R.string.action_grantPermission), OpenOverlayPermissionsAction(context),
        )
        // The one-tap action gets canOneTapGrant as State, so it reads the current value when
        // tapped.
        PermissionCard(
            Icons.Default.Security, R.string.onboarding_permissions_secureSettings,
            R.string.onboarding_permissions_secureSettings_description, writeSecureSettingsGranted.value,
            stringResource(R.string.onboarding_permissions_secureSettings_oneTap),
            OneTapGrantAction(viewModel, navViewModel, canOneTapGrant),
        )
    }
}

@Composable
private fun ColumnScope.ReliabilityPage(viewModel: OnboardingViewModel) {
    val context = LocalContext.current
    val keepAlive = viewModel.keepServiceAlive.collectAsState()
    // Read again on resume, after the battery optimization screen closes.
    val batteryExempt = rememberOnResume { BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context) }
    PageHeader(R.string.reliability_onboarding_title, R.string.reliability_onboarding_message)
    PageBody {
        PermissionCard(
            Icons.Default.BatteryAlert, R.string.reliability_battery_title, R.string.reliability_battery_subtitle,
            batteryExempt, stringResource(R.string.home_batteryOptimization_action), BatteryOptimizationAction(viewModel),
        )
        // The switch and the row's click share viewModel and the keepAlive holder; since the
        // holder never changes, each reads the current value itself.
        val switch = remember(viewModel, keepAlive) { KeepAliveSwitch(viewModel, keepAlive) }
        ListItem(
            headlineContent = { Text(stringResource(R.string.reliability_keepAlive_title)) },
            supportingContent = { Text(stringResource(R.string.reliability_keepAlive_subtitle)) },
            trailingContent = { switch() },
            modifier = Modifier.clickable(onClick = remember(viewModel, keepAlive) { KeepAliveToggle(viewModel, keepAlive) }),
        )
    }
}

@Composable
private fun ColumnScope.DonePage(viewModel: OnboardingViewModel) {
    val context = LocalContext.current
    val group by viewModel.group.collectAsState()
    val serviceState by DetoxDroidAccessibilityService.state.collectAsState()
    // Rebuilt only when the group or the service state changes. The overlay and permission checks
    // inside are read at those times, not on every recomposition.
    val lines = remember(group, serviceState) { doneSummary(context, group, serviceState != DetoxDroidState.Inactive) }
    PageHeader(R.string.onboarding_done_title, R.string.onboarding_done_message)
    PageBody { lines.forEach { Text(it) } }
}

/** What the rule group made of the choices will do, and what it still waits for. */
private fun doneSummary(context: Context, group: RuleGroup?, serviceOn: Boolean): List<String> = buildList {
    // With no rule group, the summary holds only this line and the rerun hint.
    if (group == null) {
        add(context.getString(R.string.onboarding_done_summary_nothing))
    } else {
        // Read once, for the lock line.
        val overlay = Settings.canDrawOverlays(context)
        // A locking group says blocking works, or that it waits for the overlay permission.
        if (group.locks) {
            add(context.getString(if (overlay) R.string.onboarding_done_summary_blocking else R.string.onboarding_done_summary_blockingPending))
        }
        // The line depends on whether grayscale uses the system's grayscale or the filter.
        if (group.grays) {
            add(
                context.getString(
                    if (GrayscaleAppsFeature.useSystemGrayscale) R.string.onboarding_done_summary_grayscale
                    else R.string.onboarding_done_summary_grayscaleFilter
                )
            )
        }
        // The count of app exceptions picks the plural; with 4 apps, quantity 4 is used. Without
        // the service, a pending line is shown instead.
        if (group.breaksScrolling) {
            val apps = group.appExceptions.size
            add(
                if (serviceOn) context.resources.getQuantityString(R.plurals.onboarding_done_summary_scrollBreaks, apps, apps)
                else context.getString(R.string.onboarding_done_summary_scrollBreaksPending)
            )
        }
        // Added on top of any pending lines above whenever the service is off.
        if (!serviceOn) add(context.getString(R.string.onboarding_done_summary_accessibilityPending))
        // Any step of the group still missing a permission adds a single hint.
        if (Rules.stepsMissingPermission(context, group).isNotEmpty()) {
            add(context.getString(R.string.onboarding_done_summary_permissionsHint))
        }
    }
    // Always last, whether or not a group exists.
    add(context.getString(R.string.onboarding_done_summary_rerunHint))
}
