/*
 * Groups a saved configuration: ordered app list, style, and a duplicate-free set of parts.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import com.dorvorix.digitaldetox.widgets.WidgetStyle

internal class SavedConfig(
    val selectedApps: List<WidgetSelectedApp>,
    val style: WidgetStyle,
    val parts: Set<MinimalLauncherWidgetPart>
)
