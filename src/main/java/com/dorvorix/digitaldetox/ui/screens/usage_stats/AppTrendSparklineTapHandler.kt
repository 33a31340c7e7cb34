/*
 * Turns a tap on the daily usage sparkline into the nearest day's index and writes it to the
 * shared selection state, where -1 means none selected.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/** Maps a tap to the nearest point and toggles the selection. */
internal class AppTrendSparklineTapHandler(
    private val pointerScope: PointerInputScope,
    private val dailyUsage: List<Pair<LocalDate, Long>>,
    private val selectedIndex: MutableIntState
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val gutter = with(pointerScope) { 4.dp.toPx() }
        // Points sit at gutter + i * bucketWidth, so n points share n - 1 gaps across the inner
        // width.
        val bucketWidth = (pointerScope.size.width - 2 * gutter) / (dailyUsage.size - 1)
        // Adding 0.5 before truncating rounds to the nearest point: with a 10px gutter and 48px
        // gaps, x = 60 gives 1.54, so index 1.
        val index = ((offset.x - gutter) / bucketWidth + 0.5f).toInt()
        // Re-tapping the selected point or tapping past either end clears the selection.
        selectedIndex.intValue =
            if (index == selectedIndex.intValue || index !in dailyUsage.indices) -1
            else index
    }
}
