package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

/** Maps a tap to the row it fell on and marks that row tapped. */
internal class ScrollIntensityChartTapHandler(
    private val pointerScope: PointerInputScope,
    private val sorted: List<AppUsageStat>,
    private val tappedIndex: MutableIntState
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Rows are 28dp tall from the top. Tapping a marked row keeps it marked, and a tap below
        // the last row gives -1.
        val index = (offset.y / with(pointerScope) { 28.dp.toPx() }).toInt()
        tappedIndex.intValue = if (index in sorted.indices) index else -1
    }
}
