/*
 * Passes the current selected apps, style and widget parts from shared state to the save callback.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dorvorix.digitaldetox.widgets.WidgetStyle

internal class SaveAction(
    private val onSave: Function3<List<WidgetSelectedApp>, WidgetStyle, Set<MinimalLauncherWidgetPart>, Unit>,
    private val selectedApps: SnapshotStateList<WidgetSelectedApp>,
    private val style: MutableState<WidgetStyle>,
    private val parts: MutableState<Set<MinimalLauncherWidgetPart>>
) : Function0<Unit> {

    override fun invoke() {
        // toList copies the observable list, so later edits to the selection do not change what
        // was saved.
        onSave.invoke(selectedApps.toList(), style.value, parts.value)
    }

}
