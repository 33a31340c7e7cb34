package com.dorvorix.digitaldetox.widgets.today

/**
 * The responsive breakpoints of the "Today" widget.
 *
 * Thresholds are per-axis (dp); [pick] returns the fit with the largest area,
 * breaking exact ties by the first tier listed, and falls back to [Tiny].
 */
enum class TodayWidgetTier(val minWidthDp: Float, val minHeightDp: Float) {
    Tiny(40f, 40f),
    Total(100f, 40f),
    Row(200f, 40f),
    WideRow(290f, 40f),
    Column(110f, 170f),
    Apps(200f, 170f),
    Full(200f, 280f),
    Tall(200f, 340f);

    private val area: Float get() = minWidthDp * minHeightDp

    companion object {
        /**
         * Example: 250×180 dp matches Tiny, Total, Row, Column and Apps. Apps wins with 200×170 =
         * 34000. Below 40 dp on either axis, this still returns Tiny.
         */
        fun pick(widthDp: Float, heightDp: Float): TodayWidgetTier =
            entries
                .filter { it.minWidthDp <= widthDp && it.minHeightDp <= heightDp }
                .maxByOrNull { it.area }
                ?: Tiny
    }
}
