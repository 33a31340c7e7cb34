/*
 * Builds the usage statistics screen from the view model's UI state plus a set of remembered
 * states that it hands to the content, header, tab bar and sheets. The selected app drives the
 * detail sheet: a non-null value opens it, a change of its package loads that app's trend, and
 * dismissing the sheet clears it. A package passed in waits in saveable state until a refresh has
 * finished, then opens its sheet once. The apps and websites lists share one sort mode and one
 * list tab, and are re-sorted only when their data or the sort changes.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.premium.PremiumManager
import com.dorvorix.digitaldetox.premium.PremiumSheetController
import com.dorvorix.digitaldetox.premium.PremiumSheetTrigger
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.widgets.AppIcon
import com.dorvorix.digitaldetox.ui.widgets.ChipFlowRow
import com.dorvorix.digitaldetox.ui.widgets.apps.AppListTab
import com.dorvorix.digitaldetox.util.appLabel
import com.dorvorix.digitaldetox.util.toHrMinString
import dev.olshevski.navigation.reimagined.hilt.hiltViewModel
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlin.time.Duration.Companion.milliseconds

/**
 * This shape is shared by every StatsCard.
 */
internal val CARD_SHAPE = RoundedCornerShape(16.dp)

/**
 * The usage statistics: time frames, the trends, the top apps and websites, each with its detail
 * sheet, and the apps left out. With [initialPackage], that app's sheet opens once the figures
 * are in (the Today widget's rows).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UsageStatsScreen(
    initialPackage: String? = null,
    viewModel: UsageStatsViewModel = hiltViewModel(),
    navViewModel: NavViewModel = NavViewModel.navViewModel(),
) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    // This starts as false until PremiumManager emits, so premium frames can show a lock for that
    // first moment.
    val isPremiumUnlocked = PremiumManager.isUnlocked.collectAsState(false)
    val listTab = remember(calculation = ListTabState)
    val sortMode = remember { mutableStateOf(TopAppsSort.SCREEN_TIME) }
    val sortExpanded = remember { mutableStateOf(false) }
    val showCustomPicker = remember { mutableStateOf(false) }
    val selectedApp = remember { mutableStateOf<AppUsageStat?>(null) }
    val exclusionsShown = remember { mutableStateOf(false) }
    // rememberSaveable keeps the pending package across recreation. Once it is cleared to null, a
    // rotation does not open the sheet again.
    var pendingPackage by rememberSaveable { mutableStateOf(initialPackage) }
    // The list is re-sorted only when the list itself or the sort mode changes, not on every
    // recomposition.
    val sortedApps = remember(state.topApps, sortMode.value) { state.topApps.sortedFor(sortMode.value) }
    val sortedWebsites = remember(state.topWebsites, sortMode.value) { state.topWebsites.sortedFor(sortMode.value) }

    // This effect reruns on every new state. A pending package is held back while isRefreshing is
    // true, so the sheet opens with the refreshed figures.
    LaunchedEffect(state) {
        val packageName = pendingPackage
        if (packageName == null) {
            SelectMatchingApp(selectedApp, state).select()
        } else if (!state.isRefreshing) {
            // An app without usage in the range still gets its sheet.
            selectedApp.value = (state.topApps + state.excludedApps).find { it.packageName == packageName }
                ?: AppUsageStat(packageName, context.appLabel(packageName), 0, 0, false)
            // Clearing the package makes the deep link open only once. Later states take the other
            // branch.
            pendingPackage = null
        }
    }
    // This is keyed on the package name rather than the app object. A refreshed stat of the same
    // app does not reload its trend, while picking another app does.
    LaunchedEffect(selectedApp.value?.packageName) {
        selectedApp.value?.let { AppTrendLoader(viewModel, it).load() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.usageStats_title)) },
                navigationIcon = {
                    IconButton(onClick = navViewModel::navigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.action_back))
                    }
                },
                actions = {
                    IconButton(onClick = { exclusionsShown.value = true }) {
                        Icon(Icons.Default.FilterList, stringResource(R.string.usageStats_exclusions_title))
                    }
                },
            )
        },
    ) { contentPadding ->
        PullToRefreshBox(isRefreshing = state.isRefreshing, onRefresh = viewModel::refresh) {
            // The shared states go in as objects, so changes made inside the content, such as a
            // chosen app or an opened picker, are seen here.
            UsageStatsPullToRefreshContent(
                contentPadding, state, isPremiumUnlocked, viewModel, context, listTab, sortedWebsites,
                sortedApps, showCustomPicker, sortExpanded, sortMode, selectedApp,
            )
        }
    }

    if (showCustomPicker.value) {
        // Confirming closes the picker before handing the range to the view model.
        // earliestAvailableDate is passed in as the picker's earliest date.
        UsageStatsDateRangePicker(
            onDismiss = { showCustomPicker.value = false },
            onConfirm = { start, end ->
                showCustomPicker.value = false
                viewModel.setCustomRange(start, end)
            },
            earliestAvailableDate = state.earliestAvailableDate,
        )
    }
    // The sheet exists exactly while an app is selected. Dismissing it goes through
    // ClearSelectedApp.
    selectedApp.value?.let { app ->
        ModalBottomSheet(onDismissRequest = ClearSelectedApp(selectedApp)) { AppDetailSheetContent(app, viewModel) }
    }
    if (exclusionsShown.value) {
        ModalBottomSheet(onDismissRequest = HideExclusions(exclusionsShown)) { ExclusionsSheetContent(state, viewModel) }
    }
}

/**
 * Every key is converted to Float, so one descending sort covers the Long counts and the Float
 * score. Kotlin's sort is stable, so ties keep their incoming order.
 */
private fun List<AppUsageStat>.sortedFor(sort: TopAppsSort) = sortedByDescending {
    when (sort) {
        TopAppsSort.SCREEN_TIME -> it.totalTimeMs.toFloat()
        TopAppsSort.OPENS -> it.launchCount.toFloat()
        TopAppsSort.SCROLL_INTENSITY -> it.scrollIntensityScore
    }
}

/** The time frames; the premium ones show a lock, and the custom one opens the range picker. */
@Composable
internal fun UsageStatsHeader(
    state: UsageStatsUiState,
    viewModel: UsageStatsViewModel,
    isPremiumUnlocked: State<Boolean>,
    showCustomPicker: MutableState<Boolean>,
) {
    Column {
        ChipFlowRow {
            TimeFrame.entries.forEach { timeFrame ->
                val locked = timeFrame.isPremium && !isPremiumUnlocked.value
                // Any frame except CUSTOM goes straight to setTimeFrame. For CUSTOM, a locked
                // state opens the premium sheet and an unlocked state opens the range picker.
                FilterChip(
                    selected = state.timeFrame == timeFrame,
                    onClick = {
                        when {
                            timeFrame != TimeFrame.CUSTOM -> viewModel.setTimeFrame(timeFrame)
                            locked -> PremiumSheetController.show(
                                PremiumSheetTrigger.LockedFeature(R.string.premium_feature_usageHistory)
                            )
                            else -> showCustomPicker.value = true
                        }
                    },
                    label = { Text(stringResource(timeFrame.labelRes)) },
                    leadingIcon = if (locked) {
                        { Icon(Icons.Default.Lock, null, Modifier.size(FilterChipDefaults.IconSize)) }
                    } else null,
                )
            }
        }
        // TODAY needs no date range, so only the other frames show start to end in the medium date
        // style.
        if (state.timeFrame != TimeFrame.TODAY) {
            val format = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
            Text(
                "${state.start.format(format)} – ${state.end.format(format)}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Shown while less than a month of usage is stored. */
@Composable
internal fun LimitedHistoryNotice() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Outlined.Info, null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.width(8.dp))
        Text(
            stringResource(R.string.usageStats_improvesOverTime),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** The apps and websites tabs, and the sort menu of both lists. */
@Composable
internal fun UsageStatsTabBar(
    listTab: MutableState<AppListTab>,
    sortExpanded: MutableState<Boolean>,
    sortMode: MutableState<TopAppsSort>,
) {
    // These handlers are remembered against the state objects, so the same instances are reused
    // across recompositions.
    val selectTab = remember(listTab) { ListTabSelection(listTab) }
    val collapse = remember(sortExpanded) { CollapseSortMenu(sortExpanded) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        AppListTab.entries.forEach { tab ->
            FilterChip(
                selected = listTab.value == tab,
                onClick = { selectTab(tab) },
                label = { Text(stringResource(tab.labelRes)) },
            )
        }
        Spacer(Modifier.weight(1f))
        Box {
            TextButton(onClick = remember(sortExpanded) { ExpandSortMenu(sortExpanded) }) {
                Icon(Icons.AutoMirrored.Filled.Sort, stringResource(R.string.usageStats_sort), Modifier.size(18.dp))
                Spacer(Modifier.width(4.dp))
                Text(stringResource(sortMode.value.labelRes))
            }
            // The sort chosen here applies to both the apps and the websites lists. The menu
            // collapses after each pick.
            DropdownMenu(expanded = sortExpanded.value, onDismissRequest = collapse) {
                TopAppsSort.entries.forEach { sort ->
                    DropdownMenuItem(
                        text = { Text(stringResource(sort.labelRes)) },
                        onClick = {
                            sortMode.value = sort
                            collapse()
                        },
                    )
                }
            }
        }
    }
}

@Composable
internal fun UsageStatsFooter() {
    Text(
        stringResource(R.string.usageStats_exclusions_description),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
    )
}

@Composable
internal fun StatsCard(content: @Composable ColumnScope.() -> Unit) {
    ElevatedCard(modifier = Modifier.fillMaxWidth(), shape = CARD_SHAPE) {
        // The 12 dp padding is the card's only inner spacing. The children stack in a Column.
        Column(Modifier.padding(12.dp), content = content)
    }
}

/** One app or website: icon, name, opens or visits and time; with [showScrollIntensity] its score. */
@Composable
internal fun AppUsageRow(stat: AppUsageStat, onClick: () -> Unit, showScrollIntensity: Boolean = false) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UsageItemIcon(stat, 32.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(stat.label, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Websites show launchCount as plural visits, while apps show it as opens.
            Text(
                if (stat.isWebsite) pluralStringResource(R.plurals.usageStats_visits, stat.launchCount, stat.launchCount)
                else stringResource(R.string.chart_tooltip_opens, stat.launchCount),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (showScrollIntensity) {
            // The score is truncated to a whole number for display.
            Text(
                stat.scrollIntensityScore.toInt().toString(),
                modifier = Modifier.padding(horizontal = 8.dp),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.tertiary,
            )
        }
        Text(stat.totalTimeMs.milliseconds.toHrMinString(context), style = MaterialTheme.typography.bodyMedium)
    }
}

/** The app's icon, or a globe for a website. */
@Composable
internal fun UsageItemIcon(item: AppUsageStat, size: Dp) {
    if (item.isWebsite) {
        Icon(Icons.Default.Language, null, Modifier.size(size), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    } else {
        AppIcon(item.packageName, size)
    }
}

/** One chip per app category with its time; a selected chip is left out. */
@Composable
internal fun CategoryExclusionItems(state: UsageStatsUiState, onCategoryExcluded: (Int, Boolean) -> Unit) {
    val context = LocalContext.current
    ChipFlowRow {
        // Clicking a chip reports the category id with the opposite of its current excluded flag,
        // so each click toggles it.
        state.categories.forEach { category ->
            FilterChip(
                selected = category.isExcluded,
                onClick = { onCategoryExcluded(category.categoryId, !category.isExcluded) },
                label = { Text("${category.label} · ${category.totalTimeMs.milliseconds.toHrMinString(context)}") },
            )
        }
    }
}
