/*
 * Pairs a stored app selection with its LaunchableAppInfo record.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

internal data class SelectedAppWithInfo(
    val selectedApp: WidgetSelectedApp,
    val appInfo: LaunchableAppInfo
)
