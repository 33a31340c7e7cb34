/*
 * Callable that sets the shared sort-expanded state to false whenever it is invoked.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.runtime.MutableState

internal class CollapseSortMenu(
    private val sortExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        sortExpanded.value = false
    }
}
