/*
 * Lists the sections a Today widget can toggle, each with a string resource for its label, plus a
 * set of every section.
 */
package com.dorvorix.digitaldetox.widgets.today

import androidx.annotation.StringRes
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.widgets.WidgetPart

/**
 * Which pieces the widget shows.
 */
enum class TodayWidgetPart(@StringRes override val labelRes: Int) : WidgetPart {
    Unlocks(R.string.widget_today_part_unlocks),
    Scrolled(R.string.widget_today_part_scrolled),
    VsUsual(R.string.widget_today_part_vsUsual),
    Apps(R.string.widget_today_part_apps),
    Budgets(R.string.widget_today_part_budgets),
    ScrollComparison(R.string.widget_today_part_scrollComparison);

    companion object {
        /**
         * Built from entries, so any constant added above joins this set automatically.
         */
        val all: Set<TodayWidgetPart> = entries.toSet()
    }
}
