/*
 * Lets the user configure one minimal-launcher widget: which apps it shows, their order and custom
 * labels, its style and the parts it displays. onCreate resolves the widget id, reads the stored
 * apps, style and parts, and only then shows MinimalLauncherWidgetConfigureScreen. The screen
 * holds all edits in Compose state, with selectedApps as the shared list that the section items,
 * the helpers updateSelected and moveSelected, and the rename and save actions all work on. On
 * save, saveAndFinish writes the three settings, refreshes the widget, and only then reports a
 * configured result and closes.
 */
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.snapshots.SnapshotStateList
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
import com.dorvorix.digitaldetox.ui.widgets.apps.AppFilterSheet
import com.dorvorix.digitaldetox.ui.widgets.apps.AppSelectionTopBar
import com.dorvorix.digitaldetox.widgets.WidgetSettingsStore
import com.dorvorix.digitaldetox.widgets.WidgetStyle
import com.dorvorix.digitaldetox.widgets.WidgetStyleScreen
import com.dorvorix.digitaldetox.widgets.configuredAppWidgetId
import com.dorvorix.digitaldetox.widgets.setConfiguredResult
import com.dorvorix.digitaldetox.widgets.sizeDpOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hosts the configuration flow for a single appWidgetId and turns the user's choices into the
 * activity result that the widget host reads.
 */
class MinimalLauncherWidgetConfigureActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is set to canceled first, so finishing early, pressing back or tapping cancel
        // all report a canceled setup; only saveAndFinish later replaces it.
        setResult(RESULT_CANCELED)

        // When no widget id can be resolved, the activity closes at once without any UI, and the
        // result stays canceled.
        val appWidgetId = configuredAppWidgetId() ?: run {
            finish()
            return
        }
        enableEdgeToEdge()
        setContent {
            DetoxDroidTheme {
                // Loads the stored selection, style and parts once per appWidgetId; the value
                // stays null until all three are read.
                val saved = produceState<SavedConfig?>(initialValue = null, key1 = appWidgetId) {
                    value = SavedConfig(
                        selectedApps = MinimalLauncherWidgetConfigRepository.getSelectedAppsAsync(appWidgetId),
                        style = WidgetSettingsStore.loadStyle(appWidgetId, MinimalLauncherWidgetProvider.defaultStyle),
                        parts = MinimalLauncherWidgetProvider.loadParts(appWidgetId),
                    )
                }.value

                // Nothing is drawn until the stored config is loaded, so the screen's first
                // composition receives the real initial values rather than empty ones.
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

    /**
     * The steps run in order inside one lifecycleScope coroutine. The widget is refreshed only
     * after apps, style and parts are all written, and the configured result is set only after
     * that refresh. If the coroutine is cancelled first because the activity is destroyed, the
     * result stays canceled.
     */
    fun saveAndFinish(
        appWidgetId: Int,
        selectedApps: List<WidgetSelectedApp>,
        style: WidgetStyle,
        parts: Set<MinimalLauncherWidgetPart>,
    ) {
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
 * Fallback preview size in dp, used when sizeDpOf cannot report the widget's real size.
 */
private val PREVIEW_SIZE_UNKNOWN = SizeF(180f, 180f)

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
    // Launchable apps are loaded once on the IO dispatcher; until then isLoading is true and the
    // list is empty.
    val appLoadState by produceState(initialValue = AppLoadState(isLoading = true, apps = emptyList())) {
        value = AppLoadState(
            isLoading = false,
            apps = withContext(Dispatchers.IO, LaunchableAppsLoader(context)),
        )
    }

    // A mutable copy of the stored selection; its order is the order shown in the list, in the
    // preview and in what onSave receives. It is rebuilt only if initiallySelectedApps changes.
    val selectedApps = remember(initiallySelectedApps) {
        mutableStateListOf<WidgetSelectedApp>().apply { addAll(initiallySelectedApps) }
    }
    val showSearchBar = rememberSaveable(init = ShowSearchBarState)
    val searchQuery = rememberSaveable(init = SearchQueryState)
    val showFiltersSheet = rememberSaveable(init = ShowFiltersSheetState)
    // Plain remember, not saveable, so after recreation this starts empty and the effect below
    // fills it with every category again.
    val selectedCategories = remember { mutableStateListOf<String>() }
    val renameTargetPackage = rememberSaveable(init = RenameTargetPackageState)
    val renameText = rememberSaveable(init = RenameTextState)
    val style = remember(initialStyle) { mutableStateOf(initialStyle) }
    val parts = remember(initialParts) { mutableStateOf(initialParts) }
    val showStyleScreen = rememberSaveable(init = ShowStyleScreenState)
    val apps = appLoadState.apps

    // Distinct, non-blank, sorted categories; for example ["Tools", "", "Games", "Tools"] becomes
    // ["Games", "Tools"].
    val availableCategories = remember(apps) {
        apps
            .map { it.appCategory }
            .filter { it.isNotBlank() }
            .distinct()
            .sorted()
    }
    // Runs when the category list changes. While apps are loading the list is empty and nothing is
    // added; once they load, every category starts out selected. Existing selections are left
    // alone unless the user has cleared them all.
    LaunchedEffect(availableCategories) {
        if (selectedCategories.isEmpty()) selectedCategories.addAll(availableCategories)
    }

    // The query is trimmed and a blank query matches everything. Otherwise it is a
    // case-insensitive substring test on name, package, category and, if given, the display label;
    // the last test needs a non-null label because && binds tighter than ||.
    fun matchesSearch(appInfo: LaunchableAppInfo, displayLabel: String? = null): Boolean {
        val q = searchQuery.value.trim()
        if (q.isBlank()) return true

        return appInfo.appName.contains(q, ignoreCase = true) ||
                appInfo.packageName.contains(q, ignoreCase = true) ||
                appInfo.appCategory.contains(q, ignoreCase = true) ||
                displayLabel != null && displayLabel.contains(q, ignoreCase = true)
    }

    // Apps with a blank category always pass the category check; other apps need their category
    // among those still selected in the filter sheet.
    fun matchesAvailableFilters(appInfo: LaunchableAppInfo): Boolean {
        if (appInfo.appCategory.isNotBlank() && appInfo.appCategory !in selectedCategories) return false
        return matchesSearch(appInfo)
    }

    // associateBy keeps the last entry for a duplicated key; selectedByPackage is used only to
    // test membership.
    val selectedByPackage = selectedApps.associateBy { it.packageName }
    val appsByPackage = apps.associateBy { it.packageName }
    // Selected entries whose package is not among the loaded apps are hidden but stay in
    // selectedApps. The selected section ignores the category filter, and its search also matches
    // the custom label. While apps are loading, this list is empty.
    val selectedSectionItems = selectedApps.mapNotNull { ref ->
        val info = appsByPackage[ref.packageName] ?: return@mapNotNull null
        val displayLabel = ref.customLabel?.takeIf { it.isNotBlank() } ?: info.appName
        if (matchesSearch(info, displayLabel)) {
            SelectedAppWithInfo(selectedApp = ref, appInfo = info)
        } else null
    }
    // The unselected section lists loaded apps that are not yet selected and that pass both the
    // category and search filters.
    val unselectedSectionItems = apps.filter { app ->
        app.packageName !in selectedByPackage && matchesAvailableFilters(app)
    }

    // The style screen takes over the whole composition; the return skips the list, the filter
    // sheet and the rename dialog while it is open.
    if (showStyleScreen.value) {
        // Widget size is asked from AppWidgetManager once per widget id.
        val previewSize = remember(appWidgetId) {
            AppWidgetManager.getInstance(context).sizeDpOf(appWidgetId) ?: PREVIEW_SIZE_UNKNOWN
        }
        // Screen time is read once; if ScreenTimeSurfaces.current gives null, the map is empty and
        // every app shows 0 when TimeToday is on.
        val usedMs by produceState(initialValue = emptyMap<String, Long>()) {
            value = ScreenTimeSurfaces.current(context)?.screenTimeByPackage ?: emptyMap()
        }
        val blockedApps = remember { DisableAppsFeature.blockedApps() }
        // Preview items follow the selection order. Time is null unless TimeToday is enabled, and
        // dimming needs both DimBlocked and the package in the blocked set; for example, with
        // TimeToday on and no entry in usedMs, the item gets 0L.
        val previewItems = selectedApps.mapNotNull { ref ->
            val info = appsByPackage[ref.packageName] ?: return@mapNotNull null
            MinimalLauncherWidgetItem(
                info.packageName,
                ref.customLabel?.takeIf { it.isNotBlank() } ?: info.appName,
                if (MinimalLauncherWidgetPart.TimeToday in parts.value) usedMs[info.packageName] ?: 0L else null,
                MinimalLauncherWidgetPart.DimBlocked in parts.value && info.packageName in blockedApps,
            )
        }
        // Style and part edits are written into state as they are made, so done and back both just
        // close this screen and keep the edits; nothing is stored until the save button is
        // pressed.
        WidgetStyleScreen(
            style.value,
            { style.value = it },
            MinimalLauncherWidgetPart.entries,
            parts.value,
            { parts.value = it },
            stringResource(R.string.widget_minimalLauncher_parts_description),
            remember(previewItems, style.value) {
                // The preview views are rebuilt only when previewItems or the style differ from
                // the previous composition.
                MinimalLauncherWidgetProvider.buildViews(
                    context,
                    appWidgetId,
                    previewItems,
                    previewSize,
                    style.value,
                    false,
                )
            },
            previewSize,
            stringResource(R.string.action_done),
            { showStyleScreen.value = false },
            { showStyleScreen.value = false },
        )
        return
    }

    Scaffold(
        topBar = {
            AppSelectionTopBar(
                stringResource(R.string.widget_minimalLauncher_configure_title),
                showSearchBar.value,
                searchQuery.value,
                SearchQueryCallback(searchQuery),
                ToggleSearchBarAction(showSearchBar, searchQuery),
                { CancelButtonContent(onCancel).Content() },
                stringResource(R.string.action_search),
                stringResource(R.string.widget_minimalLauncher_search_clear),
                ShowFiltersSheetAction(showFiltersSheet),
                filterContentDescription = stringResource(R.string.action_filter),
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = SaveAction(onSave, selectedApps, style, parts)) {
                Icon(Icons.Default.Check, contentDescription = null)
            }
        },
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // A spinner replaces the list until the apps have loaded.
            if (appLoadState.isLoading) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    CircularProgressIndicator()
                }
            } else {
                // The list content gets both sections plus the shared state holders, which it
                // mutates directly for selection, reordering, renaming and opening the style
                // screen.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = MinimalLauncherWidgetConfigureLazyListContent(
                        selectedSectionItems,
                        unselectedSectionItems,
                        showSearchBar,
                        showStyleScreen,
                        style,
                        parts,
                        selectedApps,
                        renameTargetPackage,
                        renameText,
                    ),
                )
            }
        }
    }

    // Each tap toggles one category. remove returns false when the category is absent, and it is
    // then added; "Games" present becomes removed, "Games" absent becomes added.
    if (showFiltersSheet.value) {
        AppFilterSheet(
            null,
            availableCategories.associateWith { it in selectedCategories },
            { category ->
                if (!selectedCategories.remove(category)) {
                    selectedCategories.add(category)
                }
            },
            { showFiltersSheet.value = false },
        )
    }

    // The rename dialog shows while a target package is set. Tapping outside and the cancel button
    // both use CancelRenameAction, and only confirm applies renameText to selectedApps.
    if (renameTargetPackage.value != null) {
        AlertDialog(
            onDismissRequest = CancelRenameAction(renameTargetPackage),
            confirmButton = {
                TextButton(onClick = ConfirmRenameAction(selectedApps, renameTargetPackage, renameText)) {
                    Text(stringResource(R.string.action_done))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = CancelRenameAction(renameTargetPackage),
                ) { Text(stringResource(android.R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.widget_minimalLauncher_label_display)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = renameText.value,
                        onValueChange = RenameTextCallback(renameText),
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

/**
 * Returns the index of the first entry with this package, or -1 when none matches.
 */
internal fun SnapshotStateList<WidgetSelectedApp>.selectedIndexOf(packageName: String): Int {
    return indexOfFirst { it.packageName == packageName }
}

/**
 * Selecting an app that is already present, or deselecting one that is absent, changes nothing. A
 * new selection is appended at the end and is built from only its package name.
 */
internal fun updateSelected(selectedApps: SnapshotStateList<WidgetSelectedApp>, packageName: String, selected: Boolean) {
    val index = selectedApps.selectedIndexOf(packageName)
    if (selected && index == -1) {
        selectedApps.add(WidgetSelectedApp(packageName = packageName))
    } else if (!selected && index != -1) {
        selectedApps.removeAt(index)
    }
}

/**
 * Moves an entry by delta, clamped to 0..lastIndex; for example, with 4 items, index 2 and delta
 * +5 gives 3, and index 0 with delta -1 stays 0 and returns early. Inserting at newIndex after the
 * removal leaves the item at exactly newIndex in the final list.
 */
internal fun moveSelected(selectedApps: SnapshotStateList<WidgetSelectedApp>, packageName: String, delta: Int) {
    val index = selectedApps.selectedIndexOf(packageName)
    if (index == -1) return
    val newIndex = (index + delta).coerceIn(0, selectedApps.lastIndex)
    if (newIndex == index) return
    val item = selectedApps.removeAt(index)
    selectedApps.add(newIndex, item)
}

/**
 * One selected app shown as a row with a drag handle that reorders through onMove, a tappable
 * label that opens rename, and a checkbox that is always drawn checked and hands its change to
 * onRemove.
 */
@Composable
internal fun LazyItemScope.SelectedAppListItem(
    item: SelectedAppWithInfo,
    label: String,
    hasCustomLabel: Boolean,
    onRemove: () -> Unit,
    onRename: () -> Unit,
    onMove: (Int) -> Unit,
) {
    // Drag state is keyed on the package, so it resets whenever this slot shows a different app.
    val dragDistanceY = remember(item.selectedApp.packageName) { mutableFloatStateOf(0f) }
    val isDragging = remember(item.selectedApp.packageName) { mutableStateOf(false) }
    // Vertical drag distance that moves the item by one position
    val moveThresholdPx = with(LocalDensity.current) { 42.dp.toPx() }
    val hapticFeedback = LocalHapticFeedback.current

    // The background is tinted only while dragging; animateItem animates the row to its new place
    // after a move.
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
                        // The gesture detector is restarted when the package changes. It gets the
                        // shared drag state, the one-step threshold in pixels and onMove.
                        detectSelectedAppDrag(hapticFeedback, isDragging, dragDistanceY, moveThresholdPx, onMove)
                    },
                contentDescription = stringResource(R.string.widget_minimalLauncher_reorder_drag)
            )
            // Tapping anywhere on the label column opens the rename dialog, just like the edit
            // button.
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

                // When a custom label is set, the app's original name is shown under it, so the
                // source app stays identifiable.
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
            // The checkbox never shows unchecked here; its change is routed through
            // selectedAppListItemCheckedChange together with onRemove.
            Checkbox(checked = true, onCheckedChange = selectedAppListItemCheckedChange(onRemove))
        }
    }
}
