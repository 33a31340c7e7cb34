package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.annotation.StringRes
import com.dorvorix.digitaldetox.R
import java.time.LocalDate

/** The days the statistics cover, ending today; [CUSTOM] is a range the user picks. */
enum class TimeFrame(val days: Long, @StringRes val labelRes: Int) {
    TODAY(1, R.string.usageStats_timeframe_today),
    LAST_7_DAYS(7, R.string.usageStats_timeframe_last7Days),
    LAST_30_DAYS(30, R.string.usageStats_timeframe_last30Days),
    LAST_90_DAYS(90, R.string.usageStats_timeframe_last90Days),
    CUSTOM(0, R.string.usageStats_timeframe_custom);

    fun start(today: LocalDate): LocalDate = today.minusDays(days - 1)
}

// Every time frame except today is a premium feature.
val TimeFrame.isPremium: Boolean
    get() = this != TimeFrame.TODAY
