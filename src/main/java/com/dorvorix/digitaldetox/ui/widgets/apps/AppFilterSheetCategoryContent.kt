/*
 * Shows a hint text when there are no categories, otherwise a wrapping row of filter chips. Chip
 * selection comes only from the map passed in. A tap just reports the category name, so the chip
 * changes only after the caller updates the map.
 */
package com.dorvorix.digitaldetox.ui.widgets.apps

import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.widgets.ChipFlowRow

@Composable
fun AppFilterSheetCategoryContent(
  categories: Map<String, Boolean>,
  onToggleCategory: (String) -> Unit,
) {
  when {
    categories.isEmpty() -> {
      Text(
        stringResource(id = R.string.widget_minimalLauncher_filter_category_empty),
        style = MaterialTheme.typography.bodySmall,
      )
    }
    else -> {
      // Chips appear in the map's iteration order, with one chip per key.
      ChipFlowRow {
        // one toggleable chip per category, selected when the category is active
        categories.forEach { (category, selected) ->
          FilterChip(
            selected = selected,
            onClick = { onToggleCategory(category) },
            label = { Text(category) },
          )
        }
      }
    }
  }
}
