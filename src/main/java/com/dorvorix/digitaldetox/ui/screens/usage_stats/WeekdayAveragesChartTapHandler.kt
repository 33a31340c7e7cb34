package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** Maps a tap to the bar under it and toggles the selection (tapping it again deselects). */
internal class WeekdayAveragesChartTapHandler(
    private val pointerScope: PointerInputScope,
    private val weekdayAverages: FloatArray,
    private val selectedIndex: MutableIntState
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Bars fill the full width with no inset, one equal bucket per entry. Tapping the selected
        // bar again clears the selection.
        val bucketWidth = pointerScope.size.width.toFloat() / weekdayAverages.size
        val index = barIndexAt(offset.x, 0f, bucketWidth, weekdayAverages.size)
        selectedIndex.intValue = if (index == selectedIndex.intValue) -1 else index
    }
}
