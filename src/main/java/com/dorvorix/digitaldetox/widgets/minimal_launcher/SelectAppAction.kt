/*
 * Callback that takes a Boolean and passes the list, this app's package name and that flag on to
 * updateSelected.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class SelectAppAction(
    private val app: LaunchableAppInfo,
    private val selectedApps: SnapshotStateList<WidgetSelectedApp>,
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) = updateSelected(selectedApps, app.packageName, selected)
}
