/*
 * Turns a tap on the by-day bar chart into the tapped date and reports it through the callback,
 * passing null to clear the selection.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/** Maps a tap to the bar under it and toggles the selection (tapping it again deselects). */
internal class ByDayBarChartTapHandler(
    private val pointerScope: PointerInputScope,
    private val dailyUsage: List<DailyUsage>,
    private val onDaySelected: (LocalDate?) -> Unit,
    private val selectedDay: LocalDate?
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val axisStart = with(pointerScope) { BY_DAY_GUTTER.toPx() }
        // The bar axis runs from the left gutter to 8dp short of the right edge and is split
        // evenly among the days.
        val axisWidth = pointerScope.size.width - axisStart - with(pointerScope) { 8.dp.toPx() }
        val index = barIndexAt(offset.x, axisStart, axisWidth / dailyUsage.size, dailyUsage.size)
        // getOrNull yields null for an index outside the list instead of throwing.
        val tappedDay = dailyUsage.getOrNull(index)?.date
        // Tapping the already selected day or tapping off the bars reports null.
        onDaySelected(if (tappedDay == selectedDay) null else tappedDay)
    }
}
