package com.dorvorix.digitaldetox.ui.screens.usage_stats

import java.time.LocalDate

/** Day selection callback that does nothing. */
private object ByDayBarChartNoOpAction : (LocalDate?) -> Unit {
    /**
     * Ignores every date, including null.
     */
    override fun invoke(date: LocalDate?) = Unit
}
