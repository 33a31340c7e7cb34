/*
 * Enumerates the minimal launcher widget parts, each tied to the string resource that names it.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.annotation.StringRes
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.widgets.WidgetPart

/**
 * labelRes overrides the WidgetPart member and must be a string resource id.
 */
enum class MinimalLauncherWidgetPart(
    @StringRes override val labelRes: Int
) : WidgetPart {
    TimeToday(R.string.widget_minimalLauncher_part_timeToday),
    DimBlocked(R.string.widget_minimalLauncher_part_dimBlocked)
}
