/*
 * Callable that sets the shared sort-expanded state to true; CollapseSortMenu undoes it.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.runtime.MutableState

internal class ExpandSortMenu(
    private val sortExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        sortExpanded.value = true
    }
}
