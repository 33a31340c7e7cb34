/*
 * Resolves a tap on the category donut into a slice index held in the shared selection state, or
 * -1 when the tap misses the ring.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.atan2
import kotlin.math.sqrt

/** Hit-tests a tap against the donut ring and the slice under it (toggling the selection). */
internal class CategoryDonutChartTapHandler(
    private val pointerScope: PointerInputScope,
    private val entries: List<Map.Entry<String, Long>>,
    private val totalMs: Long,
    private val selectedIndex: MutableIntState
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val cx = pointerScope.size.width * 0.35f
        val cy = pointerScope.size.height / 2f
        val radius = pointerScope.size.width * 0.28f
        val dx = offset.x - cx
        val dy = offset.y - cy
        val distance = sqrt(dx * dx + dy * dy)
        // The ring is centred at 35% width and half height, with an outer radius of 28% width and
        // an inner edge at 55% of that.
        if (distance > radius || distance < radius * 0.55f) {
            selectedIndex.intValue = -1
            return
        }
        // Angle measured clockwise from 12 o'clock.
        val angle = (Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat() + 90f + 360f) % 360f
        var cumulative = 0f
        entries.forEachIndexed { i, entry ->
            val sweep = entry.value.toFloat() / totalMs * 360f
            // With 3h and 1h slices the sweeps are 270 and 90, so angle 300 lands in index 1.
            if (angle - cumulative < sweep) {
                selectedIndex.intValue = if (selectedIndex.intValue == i) -1 else i
                return
            }
            cumulative += sweep
        }
    }
}
