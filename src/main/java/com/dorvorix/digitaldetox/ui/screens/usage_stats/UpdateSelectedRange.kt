package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/** A click on a day of the range picker: it starts the range, ends it, or starts a new one. */
internal class UpdateSelectedRange(
    private val selectedStart: MutableState<LocalDate?>,
    private val selectedEnd: MutableState<LocalDate?>,
) : (LocalDate) -> Unit {
    override fun invoke(date: LocalDate) {
        val start = selectedStart.value
        when {
            // Starts a new range when nothing is picked yet or a range is already complete, so a
            // third click begins again.
            start == null || selectedEnd.value != null -> {
                selectedStart.value = date
                selectedEnd.value = null
            }

            // A click before the current start swaps the two, which keeps start on or before end.
            date.isBefore(start) -> {
                selectedEnd.value = start
                selectedStart.value = date
            }

            // Clicking the start day again gives a one-day range with start equal to end.
            else -> selectedEnd.value = date
        }
    }
}
