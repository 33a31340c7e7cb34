/*
 * Shows an app list's filters in a modal bottom sheet: an optional app-type section drawn by the
 * caller, then the category chips. The caller supplies the category map and the toggle callback.
 * The sheet passes both straight to AppFilterSheetCategoryContent, and reports a dismissal only
 * through onDismiss.
 */
package com.dorvorix.digitaldetox.ui.widgets.apps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

/**
 * Bottom sheet with the filters of an app list: an optional app-type section drawn by
 * [appTypeContent] (left out when null), then the category chips. Like
 * [AppFilterSheetCategoryContent], it keeps no selection of its own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppFilterSheet(
    appTypeContent: (@Composable () -> Unit)?,
    categories: Map<String, Boolean>,
    onToggleCategory: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The heading is drawn only together with its section, so a null appTypeContent leaves
            // no heading without content under it.
            if (appTypeContent != null) {
                Text(
                    stringResource(R.string.feature_settings_exceptions_filterByAppType),
                    style = MaterialTheme.typography.titleSmall,
                )
                appTypeContent()
            }
            Text(
                stringResource(R.string.feature_settings_exceptions_filterByCategory),
                style = MaterialTheme.typography.titleSmall,
            )
            // The chips take their state from categories and send taps to onToggleCategory, so
            // what they show changes only when the caller passes a new map.
            AppFilterSheetCategoryContent(categories, onToggleCategory)
        }
    }
}
