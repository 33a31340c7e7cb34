/*
 * Enumerates the usage trends pages, each with an optional title string resource that callers must
 * handle as nullable; any use of entries or ordinal follows this declaration order.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.annotation.StringRes
import com.dorvorix.digitaldetox.R

/** Pages of the usage trends; [SUMMARY] has no title. */
internal enum class TrendsPage(@StringRes val titleRes: Int?) {
    SUMMARY(null),
    PERSPECTIVE(R.string.usageStats_perspective),
    BY_DAY(R.string.usageStats_byDay),
    TIME_OF_DAY(R.string.usageStats_timeOfDay),
    WEEKDAY(R.string.usageStats_weekdayAverages),
    UNLOCKS(R.string.usageStats_screenUnlocks),
    CATEGORIES(R.string.usageStats_appCategories),
    SCROLL_INTENSITY(R.string.usageStats_scrollIntensity)
}
