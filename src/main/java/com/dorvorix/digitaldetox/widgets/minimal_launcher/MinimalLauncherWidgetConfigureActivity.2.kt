package com.dorvorix.digitaldetox.widgets.minimal_launcher

import android.appwidget.AppWidgetManager
import android.util.SizeF
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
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
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.input.pointer.pointerInput
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.DisableAppsFeature
import com.dorvorix.digitaldetox.system_integration.ScreenTimeSurfaces
import com.dorvorix.digitaldetox.ui.widgets.apps.AppFilterSheet
import com.dorvorix.digitaldetox.ui.widgets.apps.AppSelectionTopBar
import com.dorvorix.digitaldetox.widgets.WidgetStyle
import com.dorvorix.digitaldetox.widgets.WidgetStyleScreen
import com.dorvorix.digitaldetox.widgets.sizeDpOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fallback preview size, in dp, for when the widget's size cannot be read.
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
    // Apps load once on the IO dispatcher; the first value reports isLoading so the spinner shows
    // until the list arrives.
    val appLoadState by produceState(initialValue = AppLoadState(isLoading = true, apps = emptyList())) {
        value = AppLoadState(
            isLoading = false,
            apps = withContext(Dispatchers.IO) { ScreenTimeSurfaces.loadLaunchableAppsBlocking(context) },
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
                    // The style button is hidden while searching, so search results start at the
                    // top of the list.
                    if (!showSearchBar) {
                        item {
                            Button(
                                onClick = { showStyleScreen = true },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                            ) {
                                Icon(Icons.Default.Settings, contentDescription = null)
                            }
                        }
                    }

                    // Selected Section
                    items(selectedSectionItems) { item ->
                        val customLabel = item.selectedApp.customLabel?.takeIf { it.isNotBlank() }
                        SelectedAppListItem(
                            item = item,
                            displayLabel = customLabel ?: item.appInfo.appName,
                            hasCustomLabel = customLabel != null,
                            onUnchecked = { updateSelected(item.selectedApp.packageName, false) },
                            onOpenRenameDialog = {
                                renameTargetPackage = item.selectedApp.packageName
                                renameText = item.selectedApp.customLabel.orEmpty()
                            },
                            onMove = { delta -> moveSelected(item.selectedApp.packageName, delta) },
                        )
                    }

                    items(unselectedSectionItems) { app ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { updateSelected(app.packageName, true) }
                                .padding(horizontal = 16.dp, vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = app.appName,
                                modifier = Modifier.weight(1f),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // This box is always unchecked; checking it adds the app, which moves
                            // the row into the selected section.
                            Checkbox(
                                checked = false,
                                onCheckedChange = { updateSelected(app.packageName, true) },
                            )
                        }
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

@Composable
private fun LazyItemScope.SelectedAppListItem(
    item: SelectedAppWithInfo,
    displayLabel: String,
    hasCustomLabel: Boolean,
    onUnchecked: () -> Unit,
    onOpenRenameDialog: () -> Unit,
    onMove: (Int) -> Unit,
) {
    // Drag state is keyed by package so a reused slot showing another app starts with no leftover
    // distance or highlight.
    var dragDistanceY by remember(item.selectedApp.packageName) { mutableFloatStateOf(0f) }
    var isDragging by remember(item.selectedApp.packageName) { mutableStateOf(false) }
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
        color = if (isDragging) MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f) else Color.Transparent,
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
                        detectVerticalDragGestures(
                            onDragStart = {
                                isDragging = true
                                dragDistanceY = 0f
                                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                            },
                            onDragEnd = {
                                isDragging = false
                                dragDistanceY = 0f
                            },
                            onDragCancel = {
                                isDragging = false
                                dragDistanceY = 0f
                            },
                            onVerticalDrag = { change, dragAmount ->
                                change.consume()
                                dragDistanceY += dragAmount
                                if (dragDistanceY >= moveThresholdPx) {
                                    onMove(1)
                                    dragDistanceY -= moveThresholdPx
                                } else if (dragDistanceY <= -moveThresholdPx) {
                                    onMove(-1)
                                    dragDistanceY += moveThresholdPx
                                }
                            },
                        )
                    },
                contentDescription = stringResource(R.string.widget_minimalLauncher_reorder_drag)
            )
            Column(
                Modifier
                    .weight(1f)
                    .clickable(onClick = onOpenRenameDialog),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {

                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = displayLabel,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    IconButton(
                        onClick = onOpenRenameDialog,
                        modifier = Modifier
                            .padding(start = 2.dp)
                            .size(28.dp)
                    ) {
                        Icon(
                            Icons.Default.Edit,
                            contentDescription = null,
                            tint = if (hasCustomLabel) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                        )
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
            Checkbox(checked = true, onCheckedChange = { onUnchecked() })
        }
    }
}
