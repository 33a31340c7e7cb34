/*
 * Zero-argument callback that deselects one app: it passes the list and the item's package name to
 * updateSelected with selected false.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class DeselectAppAction(
    private val item: SelectedAppWithInfo,
    private val selectedApps: SnapshotStateList<WidgetSelectedApp>,
) : () -> Unit {
    override fun invoke() = updateSelected(selectedApps, item.selectedApp.packageName, selected = false)
}
