package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** Maps a tap to the hour column under it and toggles the selection. */
internal class HourBucketsChartTapHandler(
    private val pointerScope: PointerInputScope,
    private val selectedIndex: MutableIntState
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Columns leave 8 pixels, not dp, on each side. What remains is split into 24 equal
        // columns, one per hour.
        val inner = pointerScope.size.width - 16f
        val index = barIndexAt(offset.x, 8f, inner / 24f, 24)
        selectedIndex.intValue = if (index == selectedIndex.intValue) -1 else index
    }
}
