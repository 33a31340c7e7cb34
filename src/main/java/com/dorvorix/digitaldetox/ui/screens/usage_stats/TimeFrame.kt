package com.dorvorix.digitaldetox.ui.screens.usage_stats

import java.time.LocalDate

/** The days the statistics cover, ending today; [CUSTOM] is a range the user picks. */
enum class TimeFrame(val days: Long) {
    TODAY(1), LAST_7_DAYS(7), LAST_30_DAYS(30), LAST_90_DAYS(90), CUSTOM(0);

    fun start(today: LocalDate): LocalDate = today.minusDays(days - 1)
}

// Every time frame except today is a premium feature.
val TimeFrame.isPremium: Boolean
    get() = this != TimeFrame.TODAY
