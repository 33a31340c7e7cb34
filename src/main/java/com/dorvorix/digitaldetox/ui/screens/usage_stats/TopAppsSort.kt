package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.annotation.StringRes
import com.dorvorix.digitaldetox.R

/** What the top apps list is sorted by. */
internal enum class TopAppsSort(@StringRes val labelRes: Int) {
    /**
     * Each sort option carries the string resource used as its label.
     */
    SCREEN_TIME(R.string.usageStats_sort_screenTime),
    OPENS(R.string.usageStats_sort_opens),
    SCROLL_INTENSITY(R.string.usageStats_sort_scrollIntensity)
}
