/*
 * Callback that takes a target position and passes the list, this item's package name and that
 * position on to moveSelected.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class MoveAppAction(
    private val item: SelectedAppWithInfo,
    private val selectedApps: SnapshotStateList<WidgetSelectedApp>,
) : (Int) -> Unit {
    override fun invoke(newPosition: Int) = moveSelected(selectedApps, item.selectedApp.packageName, newPosition)
}
