package com.dorvorix.digitaldetox.ui.screens.usage_stats

import java.time.LocalDate

/**
 * Advances a month by one, used to build the list of months.
 */
internal object AddOneMonth : (LocalDate) -> LocalDate {
    /**
     * plusMonths clamps the day to the month's end: Jan 31 gives Feb 28 or 29.
     */
    override fun invoke(month: LocalDate): LocalDate = month.plusMonths(1)
}
