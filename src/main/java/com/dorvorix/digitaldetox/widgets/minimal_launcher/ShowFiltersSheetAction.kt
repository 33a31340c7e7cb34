/*
 * Sets the shared filters-sheet flag to true; repeat calls keep it true, since this never sets it
 * false.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState

internal class ShowFiltersSheetAction(
    private val showFiltersSheet: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        showFiltersSheet.value = true
    }

}
