package com.dorvorix.digitaldetox.widgets.minimal_launcher

import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.util.SizeF
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.DisableAppsFeature
import com.dorvorix.digitaldetox.system_integration.ScreenTimeSurfaces
import com.dorvorix.digitaldetox.ui.theme.DetoxDroidTheme
import com.dorvorix.digitaldetox.ui.widgets.SectionHeader
import com.dorvorix.digitaldetox.ui.widgets.apps.AppFilterSheet
import com.dorvorix.digitaldetox.ui.widgets.apps.AppSelectionListItem
import com.dorvorix.digitaldetox.ui.widgets.apps.AppSelectionTopBar
import com.dorvorix.digitaldetox.widgets.WidgetSettingsStore
import com.dorvorix.digitaldetox.widgets.WidgetStyle
import com.dorvorix.digitaldetox.widgets.WidgetStyleScreen
import com.dorvorix.digitaldetox.widgets.configuredAppWidgetId
import com.dorvorix.digitaldetox.widgets.setConfiguredResult
import com.dorvorix.digitaldetox.widgets.sizeDpOf
import com.dorvorix.digitaldetox.widgets.widgetStyleSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Selected apps keep their list order, while parts form a set without duplicates.
 */
private class SavedConfig(
    val selectedApps: List<WidgetSelectedApp>,
    val style: WidgetStyle,
    val parts: Set<MinimalLauncherWidgetPart>
)

class MinimalLauncherWidgetConfigureActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set the cancelled result first, so leaving early or pressing back reports the
        // configuration as cancelled. The launcher then does not place the widget.
        setResult(RESULT_CANCELED)

        // Without a widget id there is nothing to configure, so finish with the cancelled result.
        val appWidgetId = configuredAppWidgetId() ?: run {
            finish()
            return
        }
        enableEdgeToEdge()
        setContent {
            DetoxDroidTheme {
                val saved = produceState<SavedConfig?>(initialValue = null, key1 = appWidgetId) {
                    value = SavedConfig(
                        selectedApps = MinimalLauncherWidgetConfigRepository.getSelectedAppsAsync(appWidgetId),
                        style = WidgetSettingsStore.loadStyle(appWidgetId, MinimalLauncherWidgetProvider.defaultStyle),
                        parts = MinimalLauncherWidgetProvider.loadParts(appWidgetId),
                    )
                }.value

                // Draw nothing until all three values are loaded, so the screen never starts from
                // defaults.
                if (saved == null) return@DetoxDroidTheme

                MinimalLauncherWidgetConfigureScreen(
                    appWidgetId = appWidgetId,
                    initiallySelectedApps = saved.selectedApps,
                    initialStyle = saved.style,
                    initialParts = saved.parts,
                    onCancel = { finish() },
                    onSave = { selectedApps, style, parts ->
                        saveAndFinish(appWidgetId, selectedApps, style, parts)
                    },
                )
            }
        }
    }

    fun saveAndFinish(
        appWidgetId: Int,
        selectedApps: List<WidgetSelectedApp>,
        style: WidgetStyle,
        parts: Set<MinimalLauncherWidgetPart>,
    ) {
        // Save everything before the update, so the provider draws from the new settings. If the
        // scope is cancelled first, setConfiguredResult is never reached.
        lifecycleScope.launch {
            MinimalLauncherWidgetConfigRepository.saveSelectedAppsAsync(appWidgetId, selectedApps)
            WidgetSettingsStore.saveStyle(appWidgetId, style)
            WidgetSettingsStore.saveParts(appWidgetId, parts)
            MinimalLauncherWidgetProvider.update(
                context = applicationContext,
                appWidgetIds = intArrayOf(appWidgetId),
            )
            setConfiguredResult(appWidgetId)
            finish()
        }
    }
}

/**
 * Fallback preview size, in dp, for when the widget's size cannot be read.
 */
private val PREVIEW_SIZE_UNKNOWN = SizeF(180f, 180f)

/** Combined loading and data state of the app list. */
private data class AppLoadState(
    val isLoading: Boolean,
    val apps: List<LaunchableAppInfo>
)

/**
 * Pairs a saved selection with its launchable app info.
 */
private data class SelectedAppWithInfo(
    val selectedApp: WidgetSelectedApp,
    val appInfo: LaunchableAppInfo
)

/**
 * Configuration screen for app widget selection and style.
 *
 * Responsibility:
 * - Select which apps are shown in a widget instance (appWidgetId).
 * - Configure style + displayed parts.
 */

@Composable
fun MinimalLauncherWidgetConfigureScreen(
    appWidgetId: Int,
    initiallySelectedApps: List<WidgetSelectedApp>,
    initialStyle: WidgetStyle,
    initialParts: Set<MinimalLauncherWidgetPart>,
    onCancel: () -> Unit,
    onSave: (List<WidgetSelectedApp>, WidgetStyle, Set<MinimalLauncherWidgetPart>) -> Unit,
) {
    val context = LocalContext.current
    // Apps load once on the IO dispatcher; the first value reports isLoading so the spinner shows
    // until the list arrives.
    val appLoadState by produceState(initialValue = AppLoadState(isLoading = true, apps = emptyList())) {
        value = AppLoadState(
            isLoading = false,
            apps = withContext(Dispatchers.IO) { MinimalLauncherWidgetAppRepository.getLaunchableApps(context) },
        )
    }

    // Edits live in a mutable copy that resets whenever the caller passes a different initial
    // list.
    val selectedApps = remember(initiallySelectedApps) {
        mutableStateListOf<WidgetSelectedApp>().apply { addAll(initiallySelectedApps) }
    }
    var showSearchBar by rememberSaveable { mutableStateOf(false) }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    var showFiltersSheet by rememberSaveable { mutableStateOf(false) }
    val selectedCategories = remember { mutableStateListOf<String>() }
    var renameTargetPackage by rememberSaveable { mutableStateOf<String?>(null) }
    var renameText by rememberSaveable { mutableStateOf("") }
    var style by remember(initialStyle) { mutableStateOf(initialStyle) }
    var parts by remember(initialParts) { mutableStateOf(initialParts) }
    var showStyleScreen by rememberSaveable { mutableStateOf(false) }
    val apps = appLoadState.apps

    val availableCategories = remember(apps) {
        apps
            .map { it.appCategory }
            .filter { it.isNotBlank() }
            .distinct()
            .sorted()
    }
    // Categories start out all selected. The list is empty until loading finishes, so this fills
    // it once apps arrive, and only if the user has not already chosen some.
    LaunchedEffect(availableCategories) {
        if (selectedCategories.isEmpty()) selectedCategories.addAll(availableCategories)
    }

    // displayLabel lets selected apps match on their custom label as well as the original name.
    fun matchesSearch(appInfo: LaunchableAppInfo, displayLabel: String? = null): Boolean {
        val q = searchQuery.trim()
        if (q.isBlank()) return true

        return appInfo.appName.contains(q, ignoreCase = true) ||
                appInfo.packageName.contains(q, ignoreCase = true) ||
                appInfo.appCategory.contains(q, ignoreCase = true) ||
                displayLabel != null && displayLabel.contains(q, ignoreCase = true)
    }

    fun matchesAvailableFilters(appInfo: LaunchableAppInfo): Boolean {
        // Apps with a blank category are never offered in the filter sheet, so they always pass
        // the category check.
        if (appInfo.appCategory.isNotBlank() && appInfo.appCategory !in selectedCategories) return false
        return matchesSearch(appInfo)
    }

    fun selectedIndexOf(packageName: String): Int {
        return selectedApps.indexOfFirst { it.packageName == packageName }
    }

    fun updateSelected(packageName: String, selected: Boolean) {
        val index = selectedIndexOf(packageName)
        // Adding only when absent keeps at most one entry per package, which the associateBy
        // lookups and selectedIndexOf rely on.
        if (selected && index == -1) {
            selectedApps.add(WidgetSelectedApp(packageName = packageName))
        } else if (!selected && index != -1) {
            selectedApps.removeAt(index)
        }
    }

    fun moveSelected(packageName: String, delta: Int) {
        val index = selectedIndexOf(packageName)
        if (index == -1) return
        // The clamp keeps moves at the list ends inside the list. For example, index 0 with delta
        // -1 stays 0, which the next check turns into a no-op.
        val newIndex = (index + delta).coerceIn(0, selectedApps.lastIndex)
        if (newIndex == index) return
        val item = selectedApps.removeAt(index)
        selectedApps.add(newIndex, item)
    }

    val selectedByPackage = selectedApps.associateBy { it.packageName }
    val appsByPackage = apps.associateBy { it.packageName }
    // Selected packages missing from the loaded launchable apps are left out of the list but stay
    // in selectedApps, so they are still passed to onSave.
    val selectedSectionItems = selectedApps.mapNotNull { ref ->
        val info = appsByPackage[ref.packageName] ?: return@mapNotNull null
        val displayLabel = ref.customLabel?.takeIf { it.isNotBlank() } ?: info.appName
        if (matchesSearch(info, displayLabel)) {
            SelectedAppWithInfo(selectedApp = ref, appInfo = info)
        } else null
    }
    // Only unselected apps go through the category filter. Selected apps are filtered by search
    // alone, so hiding a category never hides an app already chosen.
    val unselectedSectionItems = apps.filter { app ->
        app.packageName !in selectedByPackage && matchesAvailableFilters(app)
    }

    if (showStyleScreen) {
        // The widget size is read once per widget id; when no size is known, the fixed fallback
        // size is used for the preview.
        val previewSize = remember(appWidgetId) {
            AppWidgetManager.getInstance(context).sizeDpOf(appWidgetId) ?: PREVIEW_SIZE_UNKNOWN
        }
        // Usage is read once when the style screen opens; when no current data is available, the
        // map is empty.
        val usedMs by produceState(initialValue = emptyMap<String, Long>()) {
            value = ScreenTimeSurfaces.current(context)?.screenTimeByPackage ?: emptyMap()
        }
        val blockedApps = remember { DisableAppsFeature.blockedApps() }
        val previewItems = selectedApps.mapNotNull { ref ->
            val info = appsByPackage[ref.packageName] ?: return@mapNotNull null
            MinimalLauncherWidgetItem(
                info.packageName,
                ref.customLabel?.takeIf { it.isNotBlank() } ?: info.appName,
                if (MinimalLauncherWidgetPart.TimeToday in parts) usedMs[info.packageName] ?: 0L else null,
                MinimalLauncherWidgetPart.DimBlocked in parts && info.packageName in blockedApps,
            )
        }
        WidgetStyleScreen(
            style,
            { style = it },
            MinimalLauncherWidgetPart.entries,
            parts,
            { parts = it },
            stringResource(R.string.widget_minimalLauncher_parts_description),
            remember(previewItems, style) {
                MinimalLauncherWidgetProvider.buildViews(
                    context,
                    appWidgetId,
                    previewItems,
                    previewSize,
                    style,
                    false,
                )
            },
            previewSize,
            stringResource(R.string.action_done),
            { showStyleScreen = false },
            { showStyleScreen = false },
        )
        // The style screen replaces the whole list via early return. All state above is declared
        // before this point, so it survives toggling between the two screens; keep new state
        // declarations above this branch.
        return
    }

    Scaffold(
        topBar = {
            AppSelectionTopBar(
                stringResource(R.string.widget_minimalLauncher_configure_title),
                showSearchBar,
                searchQuery,
                { searchQuery = it },
                {
                    // Closing the search bar clears the query, so a hidden query cannot keep
                    // filtering the list.
                    if (showSearchBar) searchQuery = ""
                    showSearchBar = !showSearchBar
                },
                {
                    // Holds no state of its own; each tap calls onCancel directly, so the caller
                    // decides what cancelling resets.
                    IconButton(onClick = onCancel) {
                        Icon(Icons.Default.Close, contentDescription = null)
                    }
                },
                stringResource(R.string.action_search),
                stringResource(R.string.widget_minimalLauncher_search_clear),
                { showFiltersSheet = true },
                filterContentDescription = stringResource(R.string.action_filter),
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    // toList makes a new list, so later edits to the selection do not change what
                    // onSave received.
                    onSave(selectedApps.toList(), style, parts)
                },
            ) {
                Icon(Icons.Default.Check, contentDescription = null)
            }
        },
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            if (appLoadState.isLoading) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    CircularProgressIndicator()
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // The style settings are hidden while searching, so search results start at
                    // the top of the list.
                    if (!showSearchBar) {
                        item {
                            ListItem(
                                headlineContent = { Text(stringResource(R.string.widget_style_title)) },
                                modifier = Modifier.clickable { showStyleScreen = true },
                                // Filtering entries instead of using the set directly keeps the
                                // parts in enum declaration order, not the set's insertion order.
                                supportingContent = {
                                    Text(widgetStyleSummary(style, MinimalLauncherWidgetPart.entries.filter { it in parts }))
                                },
                                leadingContent = { Icon(Icons.Default.Settings, contentDescription = null) },
                            )
                        }
                    }

                    // An empty section still shows its header, followed by a placeholder row.
                    item { SectionHeader(stringResource(R.string.appList_section_selected)) }
                    if (selectedSectionItems.isEmpty()) {
                        item { EmptySectionText(stringResource(R.string.appList_selected_empty)) }
                    }
                    // Keys must be unique across the whole list, unselected section included;
                    // Compose throws on a duplicate key. Stable keys let rows follow the app when
                    // the list changes, and let animateItem animate the moves.
                    items(selectedSectionItems, key = { it.selectedApp.packageName }) { item ->
                        val customLabel = item.selectedApp.customLabel?.takeIf { it.isNotBlank() }
                        SelectedAppListItem(
                            item = item,
                            label = customLabel ?: item.appInfo.appName,
                            hasCustomLabel = customLabel != null,
                            onRemove = { updateSelected(item.selectedApp.packageName, false) },
                            onRename = {
                                renameTargetPackage = item.selectedApp.packageName
                                // A null custom label becomes empty text, so renaming starts
                                // blank instead of null.
                                renameText = item.selectedApp.customLabel.orEmpty()
                            },
                            onMove = { delta -> moveSelected(item.selectedApp.packageName, delta) },
                        )
                    }

                    item { SectionHeader(stringResource(R.string.appList_section_available)) }
                    if (unselectedSectionItems.isEmpty()) {
                        item { EmptySectionText(stringResource(R.string.widget_minimalLauncher_available_emptyFiltered)) }
                    }
                    items(unselectedSectionItems, key = { it.packageName }) { app ->
                        // Selecting the app moves the row into the selected section.
                        AppSelectionListItem(
                            app.packageName,
                            app.appName,
                            app.appCategory,
                            false,
                            false,
                            Modifier.animateItem(),
                            onClick = { updateSelected(app.packageName, true) },
                        )
                    }
                }
            }
        }
    }

    if (showFiltersSheet) {
        AppFilterSheet(
            null,
            availableCategories.associateWith { it in selectedCategories },
            { category ->
                if (!selectedCategories.remove(category)) {
                    selectedCategories.add(category)
                }
            },
            { showFiltersSheet = false },
        )
    }

    if (renameTargetPackage != null) {
        AlertDialog(
            onDismissRequest = { renameTargetPackage = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        val target = renameTargetPackage
                        if (target != null) {
                            val index = selectedIndexOf(target)
                            if (index != -1) {
                                // The entry is looked up by package, because the list may have
                                // been reordered while the dialog was open. A trimmed blank label
                                // is stored as null, which falls back to the app name.
                                selectedApps[index] = WidgetSelectedApp(
                                    target,
                                    renameText.trim().takeIf { it.isNotBlank() },
                                )
                            }
                        }
                        renameTargetPackage = null
                    },
                ) { Text(stringResource(R.string.action_done)) }
            },
            dismissButton = {
                TextButton(
                    onClick = { renameTargetPackage = null },
                ) { Text(stringResource(android.R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.widget_minimalLauncher_label_display)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = renameText,
                        onValueChange = { renameText = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.widget_minimalLauncher_label_display)) },
                    )
                    Text(
                        text = stringResource(R.string.widget_minimalLauncher_label_display_hint),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            },
        )
    }
}

/** A placeholder row for a section without apps. */
@Composable
private fun EmptySectionText(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

@Composable
private fun LazyItemScope.SelectedAppListItem(
    item: SelectedAppWithInfo,
    label: String,
    hasCustomLabel: Boolean,
    onRemove: () -> Unit,
    onRename: () -> Unit,
    onMove: (Int) -> Unit,
) {
    // Drag state is keyed by package so a reused slot showing another app starts with no leftover
    // distance or highlight.
    val dragDistanceY = remember(item.selectedApp.packageName) { mutableFloatStateOf(0f) }
    val isDragging = remember(item.selectedApp.packageName) { mutableStateOf(false) }
    // Vertical drag distance that moves the item by one position
    val moveThresholdPx = with(LocalDensity.current) { 42.dp.toPx() }
    val hapticFeedback = LocalHapticFeedback.current

    Surface(
        modifier = Modifier
            .animateItem()
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 1.dp)
            .animateContentSize(),
        shape = MaterialTheme.shapes.small,
        color = if (isDragging.value) MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f) else Color.Transparent,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                Icons.Default.DragHandle,
                modifier = Modifier
                    .padding(end = 6.dp)
                    .pointerInput(item.selectedApp.packageName) {
                        detectSelectedAppDrag(hapticFeedback, isDragging, dragDistanceY, moveThresholdPx, onMove)
                    },
                contentDescription = stringResource(R.string.widget_minimalLauncher_reorder_drag)
            )
            Column(
                Modifier
                    .weight(1f)
                    .clickable(onClick = onRename),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = label,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    IconButton(
                        onClick = onRename,
                        modifier = Modifier
                            .padding(start = 2.dp)
                            .size(28.dp)
                    ) {
                        SelectedAppListItemEditIcon(hasCustomLabel)
                    }

                }

                if (hasCustomLabel) {
                    Text(
                        text = stringResource(R.string.widget_minimalLauncher_label_original, item.appInfo.appName),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // This box is always checked; unchecking it removes the app from the selection.
            Checkbox(checked = true, onCheckedChange = selectedAppListItemCheckedChange(onRemove))
        }
    }
}
