/*
 * Text button that ends a log search. A tap calls the caller's closeSearch callback and then
 * viewModel.resetFilter, in that order, so closing the search also resets the view model's filter.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

internal class LogViewerSearchCloseButton(
    private val closeSearch: () -> Unit,
    private val viewModel: LogViewerViewModel,
) {
    @Composable
    operator fun invoke() {
        // The handler is remembered with both dependencies as keys, so recomposition reuses the
        // same lambda until one of them changes.
        TextButton(
            onClick = remember(closeSearch, viewModel) {
                {
                    closeSearch()
                    viewModel.resetFilter()
                }
            },
            modifier = Modifier.padding(top = 8.dp),
        ) {
            Text(stringResource(R.string.action_search_close))
        }
    }
}
