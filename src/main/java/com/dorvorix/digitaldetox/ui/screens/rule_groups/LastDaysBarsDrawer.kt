/*
 * Renders daily usage as a bar chart in a Compose DrawScope, passed as the drawing lambda itself.
 * Bars split the width equally after fixed gaps and are bottom-aligned, with heights as fractions
 * of maxMs.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

import com.dorvorix.digitaldetox.rules.BudgetPeriod

/**
 * Draws one rounded usage bar per day, scaled against [maxMs] and never lower than 3dp.
 * For DAY budgets, a dashed limit line is drawn across the chart.
 */
internal class LastDaysBarsDrawer(
    private val days: List<DayUsage>,
    private val budgetMs: Long,
    private val period: BudgetPeriod,
    private val maxMs: Float,
    private val lineColor: Color,
    private val barColor: Color,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope): Unit = with(scope) {
        val gap = 10.dp.toPx()
        // Width left after the gaps is shared equally, e.g. 300px wide with 7 days and 10px gaps
        // gives (300 - 60) / 7 ≈ 34.3px per bar.
        val barW = (size.width - gap * (days.size - 1)) / days.size
        days.forEachIndexed { i, d ->
            val h = (d.ms / maxMs) * size.height
            val safeH = h.coerceAtLeast(3.dp.toPx())
            drawRoundRect(
                color = barColor,
                topLeft = Offset(i * (barW + gap), size.height - safeH),
                size = Size(barW, safeH),
                cornerRadius = CornerRadius(6.dp.toPx())
            )
        }
        if (budgetMs > 0 && period == BudgetPeriod.DAY) {
            // Canvas y grows downward, so the budget's scaled height is subtracted from the
            // bottom.
            val lineY = size.height - (budgetMs.toFloat() / maxMs) * size.height
            drawLine(
                color = lineColor,
                start = Offset(0f, lineY),
                end = Offset(size.width, lineY),
                strokeWidth = 2.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 8f), 0f)
            )
        }
    }
}
