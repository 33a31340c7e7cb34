/*
 * Renders one month grid per entry of months inside a lazy list, passing each grid the current
 * start and end read from two shared MutableState holders. Date taps go to an UpdateSelectedRange
 * built from those same holders, so its writes recompose the grids.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.time.LocalDate

/**
 * The lazy list body of the range picker: one [RangePickerMonthGrid] per month.
 * The current selection is read from the `State` holders on every composition.
 */
internal class MonthsListContent(
    private val months: List<LocalDate>,
    private val today: LocalDate,
    private val earliestAvailableDate: LocalDate?,
    private val selectedStart: MutableState<LocalDate?>,
    private val selectedEnd: MutableState<LocalDate?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(
            items = months,
        ) {
            // Reading value inside each item's composable scope subscribes that item, so a change
            // to either holder recomposes the visible grids.
            val startDate = selectedStart.value
            val endDate = selectedEnd.value
            // remember keeps one callback instance per item across recompositions.
            val onDateSelected = remember { UpdateSelectedRange(selectedStart, selectedEnd) }
            RangePickerMonthGrid(
                month = it,
                today = today,
                selectedStart = startDate,
                selectedEnd = endDate,
                earliestAvailableDate = earliestAvailableDate,
                onDateSelected = onDateSelected,
            )
        }
    }
}
