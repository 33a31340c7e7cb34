/*
 * Draws the trend charts of the usage screen in Compose: a swipeable pager of pages built from one
 * UsageStatsUiState, plus a line chart of one app's daily time. The bar pages share Bars, which
 * scales every value against the largest one and splits the width between two insets into equal
 * slots. The hour, weekday, category, scroll and sparkline charts keep the tapped index in an int
 * state that a tap handler writes and a Caption reads back through getOrNull, so -1 shows an empty
 * caption. The chosen day goes out through onDaySelected, and a confirmed hourly rate goes out
 * through onHourlyRateChanged.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.annotation.StringRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.widgets.ChipFlowRow
import com.dorvorix.digitaldetox.ui.widgets.NumberPickerDialog
import com.dorvorix.digitaldetox.util.formatDistance
import com.dorvorix.digitaldetox.util.scrollComparisonText
import com.dorvorix.digitaldetox.util.toHrMinString
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.floor
import kotlin.time.Duration.Companion.milliseconds

/** Room left of the day bars for the longest day's time. */
internal val BY_DAY_GUTTER = 40.dp

/** The bar under [x] of [count] bars, each [bucketWidth] wide from [start], or -1 for none. */
internal fun barIndexAt(x: Float, start: Float, bucketWidth: Float, count: Int): Int =
    floor((x - start) / bucketWidth).toInt().takeIf { it in 0 until count } ?: -1

/**
 * One localized medium date format, shared by the summary title, the by-day caption and the
 * sparkline caption.
 */
private val dateFormat = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

/** The trends, one [TrendsPage] per swipe, with dots for the pages. */
@Composable
internal fun TrendsCarousel(
    state: UsageStatsUiState,
    onDaySelected: (LocalDate?) -> Unit,
    onHourlyRateChanged: (Int) -> Unit,
) {
    // The enum's declaration order is the swipe order, and the pager's page count comes from the
    // same list, so adding an entry adds a page and a dot.
    val pages = TrendsPage.entries
    val pagerState = rememberPagerState { pages.size }
    StatsCard {
        HorizontalPager(pagerState, verticalAlignment = Alignment.Top) { index ->
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // A page whose titleRes is null gets no heading and starts directly with its
                // content.
                pages[index].titleRes?.let { Text(stringResource(it), style = MaterialTheme.typography.titleMedium) }
                when (pages[index]) {
                    TrendsPage.SUMMARY -> SummaryPage(state)
                    TrendsPage.PERSPECTIVE -> PerspectivePage(state, onHourlyRateChanged)
                    TrendsPage.BY_DAY -> ByDayBarChart(state.dailyUsage, state.selectedDay, onDaySelected)
                    TrendsPage.TIME_OF_DAY -> HourBucketsChart(state.hourBuckets)
                    TrendsPage.WEEKDAY -> WeekdayAveragesChart(state.weekdayAverages)
                    // The unlocks page passes -1 and no insets to Bars and has no tap handler, so
                    // no bar is ever highlighted there.
                    TrendsPage.UNLOCKS -> {
                        Text(
                            stringResource(R.string.chart_tooltip_unlocks, state.dailyUnlocks.sum()),
                            style = MaterialTheme.typography.headlineSmall,
                        )
                        Bars(state.dailyUnlocks.map { it.toFloat() }, -1, 0f, 0f, Modifier)
                    }
                    TrendsPage.CATEGORIES -> CategoryDonutChart(state.categoryTotals)
                    TrendsPage.SCROLL_INTENSITY -> ScrollIntensityChart(state.topApps)
                }
            }
        }
        // One dot per page. Only the dot of pagerState.currentPage takes the primary color, so the
        // dots follow swipes.
        Row(Modifier.align(Alignment.CenterHorizontally).padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            repeat(pages.size) {
                val color = if (it == pagerState.currentPage) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.outlineVariant
                Box(Modifier.size(6.dp).background(color, CircleShape))
            }
        }
    }
}

@Composable
private fun SummaryPage(state: UsageStatsUiState) {
    val context = LocalContext.current
    // This is null when no day is selected or the selected day is not in dailyUsage. In that case
    // the page falls back to the totals of the whole range.
    val selected = state.dailyUsage.find { it.date == state.selectedDay }
    Text(
        selected?.date?.format(dateFormat) ?: stringResource(R.string.usageStats_screenTime),
        style = MaterialTheme.typography.labelLarge,
    )
    Text(
        (selected?.totalTimeMs ?: state.totalTimeMs).milliseconds.toHrMinString(context),
        style = MaterialTheme.typography.headlineMedium,
        color = MaterialTheme.colorScheme.primary,
    )
    val previous = state.previousTotalTimeMs
    // The comparison line is shown only for the whole range and only with a positive previous
    // total, which keeps the division below away from zero.
    if (selected == null && previous != null && previous > 0) {
        // This is computed in whole numbers and truncated toward zero. For example, 90 min now
        // against 60 min before gives (90-60)*100/60 = 50, shown as "+50%". A "+" is added only
        // for values above zero.
        val percent = ((state.totalTimeMs - previous) * 100 / previous).toInt()
        // TODAY is compared against yesterday. Every other time frame is worded as the previous
        // period.
        val period = if (state.timeFrame == TimeFrame.TODAY) R.string.usageStats_vsYesterday else R.string.usageStats_vsPreviousPeriod
        Text(
            "${if (percent > 0) "+" else ""}${stringResource(R.string.chart_percent, percent)} ${stringResource(period)}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    ChipFlowRow(Modifier.padding(top = 4.dp)) {
        // The average is shown only for more than one day and uses integer division. For example,
        // 14 h over 7 days gives 2 h.
        if (state.dailyUsage.size > 1) {
            Figure((state.totalTimeMs / state.dailyUsage.size).milliseconds.toHrMinString(context), R.string.usageStats_dailyAverage_short)
        }
        Figure(state.dailyUnlocks.sum().toString(), R.string.usageStats_unlocks_short)
        // Each detox figure appears only when the impact exists and its value is non-null and
        // above zero.
        state.detoxImpact?.let { impact ->
            impact.grayscaleTimeMs?.takeIf { it > 0 }?.let {
                Figure(it.milliseconds.toHrMinString(context), R.string.usageStats_grayscaleTime)
            }
            impact.doomScrollBreakCount?.takeIf { it > 0 }?.let { Figure(it.toString(), R.string.usageStats_scrollBreaks) }
            impact.appsBlockedCount?.takeIf { it > 0 }?.let { Figure(it.toString(), R.string.usageStats_blocks) }
        }
    }
}

@Composable
private fun Figure(value: String, @StringRes labelRes: Int) {
    // The end padding is the only space between figures in the flow row.
    Column(Modifier.padding(end = 24.dp)) {
        Text(value, style = MaterialTheme.typography.titleMedium)
        Text(
            stringResource(labelRes),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** What the screen time is worth at the user's hourly rate, and how far today's scrolling went. */
@Composable
private fun PerspectivePage(state: UsageStatsUiState, onHourlyRateChanged: (Int) -> Unit) {
    val context = LocalContext.current
    // This is local UI state. The picker dialog stays open while it is true.
    var pickingRate by remember { mutableStateOf(false) }
    Caption(stringResource(R.string.usageStats_perspective_subtitle))
    Text(stringResource(R.string.usageStats_timeValue_label), style = MaterialTheme.typography.labelLarge)
    // A rate of 0 counts as not set, which shows the hint and the setup button instead of a value.
    if (state.hourlyRate > 0) {
        // There are 3,600,000 ms in an hour. For example, 5,400,000 ms (1.5 h) at rate 20 gives
        // 30.00, formatted with two decimals in the default locale.
        Text(
            String.format(Locale.getDefault(), "%.2f", state.totalTimeMs / 3_600_000f * state.hourlyRate),
            style = MaterialTheme.typography.headlineSmall,
        )
        TextButton(onClick = { pickingRate = true }) {
            Text("${state.hourlyRate} ${stringResource(R.string.usageStats_ratePerHour)}")
        }
    } else {
        Caption(stringResource(R.string.usageStats_timeValue_hint))
        TextButton(onClick = { pickingRate = true }) { Text(stringResource(R.string.usageStats_timeValue_setup)) }
    }
    if (pickingRate) {
        // The rate runs from 0 to 500 in steps of 5, and 0 is labelled as off. Confirming closes
        // the dialog first and then reports the value.
        NumberPickerDialog(
            title = stringResource(R.string.usageStats_timeValue_label),
            value = state.hourlyRate,
            values = 0..500 step 5,
            formatter = { if (it == 0) context.getString(R.string.usageStats_timeValue_off) else it.toString() },
            onConfirm = {
                pickingRate = false
                onHourlyRateChanged(it)
            },
            onDismiss = { pickingRate = false },
        )
    }
    // This adds up the scroll distance of every app in topApps. The odometer block is shown only
    // when the sum is positive.
    val meters = state.topApps.sumOf { it.scrollDistanceMeters }
    if (meters > 0) {
        Text(stringResource(R.string.usageStats_odometer_label), style = MaterialTheme.typography.labelLarge)
        Text(formatDistance(context, meters), style = MaterialTheme.typography.headlineSmall)
        scrollComparisonText(context, meters)?.let { Caption(it) }
    }
    Caption(stringResource(R.string.usageStats_perspective_footer))
}

@Composable
private fun Caption(text: String?) {
    Text(
        text.orEmpty(),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** Bars of [values] between the insets (in pixels), the [selected] one highlighted. */
@Composable
private fun Bars(values: List<Float>, selected: Int, insetStart: Float, insetEnd: Float, modifier: Modifier) {
    // An empty list or an all-zero list shows the no-data caption instead of a chart. This also
    // keeps the division by max below away from zero.
    val max = values.maxOrNull() ?: 0f
    if (max <= 0f) {
        Caption(stringResource(R.string.usageStats_noData))
        return
    }
    val color = MaterialTheme.colorScheme.primary
    val selectedColor = MaterialTheme.colorScheme.tertiary
    Canvas(modifier.fillMaxWidth().height(120.dp)) {
        // Each value gets an equal slot between the insets, and its bar fills the middle 70% of
        // the slot. For example, 400 px width, insets 40 and 8, and 7 values give slots of about
        // 50.3 px, and bar 0 starts at 40 + 7.5 = 47.5 px. The largest value reaches the full
        // height.
        val width = (size.width - insetStart - insetEnd) / values.size
        values.forEachIndexed { i, value ->
            val height = value / max * size.height
            drawRect(
                if (i == selected) selectedColor else color,
                Offset(insetStart + width * (i + 0.15f), size.height - height),
                Size(width * 0.7f, height),
            )
        }
    }
}

@Composable
private fun ByDayBarChart(dailyUsage: List<DailyUsage>, selectedDay: LocalDate?, onDaySelected: (LocalDate?) -> Unit) {
    val context = LocalContext.current
    val density = LocalDensity.current
    Box {
        // The selected index is -1 when selectedDay is null or absent, and then no bar is
        // highlighted. The left inset is the gutter that holds the maximum label.
        Bars(
            dailyUsage.map { it.totalTimeMs.toFloat() },
            dailyUsage.indexOfFirst { it.date == selectedDay },
            with(density) { BY_DAY_GUTTER.toPx() },
            with(density) { 8.dp.toPx() },
            Modifier.pointerInput(dailyUsage, selectedDay) {
                // pointerInput restarts its block whenever dailyUsage or selectedDay changes.
                // Without those keys, the handler would keep the list and selection it was first
                // built with.
                detectTapGestures(onTap = ByDayBarChartTapHandler(this, dailyUsage, onDaySelected, selectedDay))
            },
        )
        // The longest day's time is drawn in the gutter at the Box's top-left, level with the top
        // of the tallest bar. It is shown only when that time is positive.
        dailyUsage.maxOfOrNull { it.totalTimeMs }?.takeIf { it > 0 }?.let {
            Text(it.milliseconds.toHrMinString(context), Modifier.width(BY_DAY_GUTTER), style = MaterialTheme.typography.labelSmall)
        }
    }
    // With no selected day this caption is empty.
    Caption(dailyUsage.find { it.date == selectedDay }?.let {
        "${it.date.format(dateFormat)}: ${it.totalTimeMs.milliseconds.toHrMinString(context)}"
    })
}

@Composable
private fun HourBucketsChart(hourBuckets: List<Long>) {
    val context = LocalContext.current
    // The selection is remembered without a key, so it survives recompositions and starts at -1
    // (nothing selected).
    val selected = remember { mutableIntStateOf(-1) }
    Bars(
        hourBuckets.map { it.toFloat() }, selected.intValue, 8f, 8f,
        Modifier.pointerInput(Unit) { detectTapGestures(onTap = HourBucketsChartTapHandler(this, selected)) },
    )
    // getOrNull(-1) yields null, which leaves the caption empty until an hour is tapped.
    Caption(hourBuckets.getOrNull(selected.intValue)?.let {
        // The bar index is used as the hour of day and formatted in the locale's short time style.
        val hour = LocalTime.of(selected.intValue, 0).format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))
        "$hour: ${it.milliseconds.toHrMinString(context)}"
    })
}

@Composable
private fun WeekdayAveragesChart(weekdayAverages: FloatArray) {
    val context = LocalContext.current
    val selected = remember { mutableIntStateOf(-1) }
    Bars(
        weekdayAverages.toList(), selected.intValue, 0f, 0f,
        Modifier.pointerInput(weekdayAverages) {
            detectTapGestures(onTap = WeekdayAveragesChartTapHandler(this, weekdayAverages, selected))
        },
    )
    Caption(weekdayAverages.getOrNull(selected.intValue)?.let {
        // DayOfWeek.of takes 1 to 7 with Monday as 1, so index 0 is Monday. The average in ms is
        // truncated to whole milliseconds before formatting.
        val day = DayOfWeek.of(selected.intValue + 1).getDisplayName(TextStyle.FULL, Locale.getDefault())
        "$day: ${it.toLong().milliseconds.toHrMinString(context)}"
    })
}

/** A donut of the categories' time with a legend; a tap on a slice shows its share. */
@Composable
private fun CategoryDonutChart(categoryTotals: Map<String, Long>) {
    val context = LocalContext.current
    // This list fixes the order of the slices, their colors, the legend rows and the indices used
    // by the tap handler.
    val entries = categoryTotals.entries.toList()
    val totalMs = entries.sumOf { it.value }
    // An empty map or all-zero totals show the no-data caption. This also keeps the divisions by
    // totalMs below away from zero.
    if (totalMs == 0L) {
        Caption(stringResource(R.string.usageStats_noData))
        return
    }
    // Keyed on categoryTotals, so the selection resets to -1 whenever the data changes.
    val selected = remember(categoryTotals) { mutableIntStateOf(-1) }
    val scheme = MaterialTheme.colorScheme
    // Slices cycle through these six colors by index. The legend takes only the first six entries,
    // so a seventh slice reuses the first color without its own legend row.
    val colors = listOf(scheme.primary, scheme.tertiary, scheme.secondary, scheme.error, scheme.outline, scheme.inversePrimary)
    Box(Modifier.fillMaxWidth().height(160.dp)) {
        Canvas(
            Modifier.fillMaxSize().pointerInput(categoryTotals) {
                detectTapGestures(onTap = CategoryDonutChartTapHandler(this, entries, totalMs, selected))
            }
        ) {
            // Centre at 35 % of the width, outer radius 28 %, the hole 55 % of it, as the tap handler measures.
            val radius = size.width * 0.28f
            // The stroke is centred on the arc's path, so the arc is drawn at the middle radius to
            // span from radius-ring out to radius. For example, a width of 300 gives radius 84,
            // ring 37.8, middle 65.1 and an inner edge at 46.2.
            val ring = radius * 0.45f
            val middle = radius - ring / 2
            // In Compose, 0° points to 3 o'clock and sweeps run clockwise, so -90 starts the first
            // slice at 12 o'clock.
            var angle = -90f
            entries.forEachIndexed { i, entry ->
                val sweep = entry.value.toFloat() / totalMs * 360f
                drawArc(
                    colors[i % colors.size], angle, sweep, useCenter = false,
                    topLeft = Offset(size.width * 0.35f - middle, size.height / 2 - middle),
                    size = Size(middle * 2, middle * 2),
                    alpha = if (selected.intValue == -1 || selected.intValue == i) 1f else 0.4f,
                    style = Stroke(ring),
                )
                angle += sweep
            }
        }
        // The legend sits in the right 30% of the width, beside the donut centred at 35%.
        Column(Modifier.fillMaxWidth(0.3f).align(Alignment.CenterEnd)) {
            entries.take(colors.size).forEachIndexed { i, entry ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(8.dp).background(colors[i], CircleShape))
                    Spacer(Modifier.width(4.dp))
                    Text(entry.key, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
    Caption(entries.getOrNull(selected.intValue)?.let {
        // The share is truncated. For example, 1 of 3 equal hours shows 33%.
        val percent = context.getString(R.string.chart_percent, (it.value * 100 / totalMs).toInt())
        "${it.key}: ${it.value.milliseconds.toHrMinString(context)} ($percent)"
    })
}

/** The most scrolled apps by scrolls per minute of use; a tap on a row shows its figures. */
@Composable
private fun ScrollIntensityChart(apps: List<AppUsageStat>) {
    val sorted = remember(apps) {
        // Only apps with a positive score are kept, highest first, and at most five of them. The
        // result is recomputed only when apps changes.
        apps.filter { it.scrollIntensityScore > 0f }.sortedByDescending { it.scrollIntensityScore }.take(5)
    }
    Caption(stringResource(R.string.usageStats_scrollIntensity_subtitle))
    if (sorted.isEmpty()) {
        Caption(stringResource(R.string.usageStats_noData))
        return
    }
    // Keyed on sorted, so the highlight resets whenever the list changes.
    val tapped = remember(sorted) { mutableIntStateOf(-1) }
    Column(Modifier.fillMaxWidth().pointerInput(sorted) {
        detectTapGestures(onTap = ScrollIntensityChartTapHandler(this, sorted, tapped))
    }) {
        sorted.forEachIndexed { i, stat ->
            Row(Modifier.height(28.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stat.label, Modifier.weight(0.4f),
                    style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Box(Modifier.weight(0.6f)) {
                    Box(
                        Modifier
                            .fillMaxWidth(stat.scrollIntensityScore / sorted.first().scrollIntensityScore)
                            .height(12.dp)
                            .background(
                                if (i == tapped.intValue) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.primary,
                                RoundedCornerShape(4.dp),
                            )
                    )
                }
            }
        }
    }
    // The detail shows the scroll event count and the scrolls per minute to one decimal.
    Caption(sorted.getOrNull(tapped.intValue)?.let {
        stringResource(
            R.string.usageStats_scrollIntensity_detail,
            it.scrollEventCount,
            String.format(Locale.getDefault(), "%.1f", it.scrollsPerMinute),
        )
    })
    Caption(stringResource(R.string.usageStats_scrollIntensity_info))
}

/** The daily time of the last days as a line; a tap on a point shows its day. */
@Composable
internal fun AppTrendSparkline(trendData: List<Pair<LocalDate, Long>>, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Keyed on trendData, so a new series clears the marked point.
    val selected = remember(trendData) { mutableIntStateOf(-1) }
    val color = MaterialTheme.colorScheme.primary
    Canvas(
        modifier.height(48.dp).pointerInput(trendData) {
            detectTapGestures(onTap = AppTrendSparklineTapHandler(this, trendData, selected))
        }
    ) {
        val gutter = 4.dp.toPx()
        // The maximum is raised to at least 1, so an all-zero series draws a flat line at the
        // bottom instead of dividing by zero.
        val max = trendData.maxOf { it.second }.coerceAtLeast(1L).toFloat()
        // The points are spread evenly between the gutters, with the first point at the left
        // gutter and the last at the right.
        val step = (size.width - 2 * gutter) / (trendData.size - 1)
        // The y value is inverted: the largest value sits at the top gutter and zero sits at the
        // bottom gutter.
        val points = trendData.mapIndexed { i, (_, ms) ->
            Offset(gutter + i * step, gutter + (size.height - 2 * gutter) * (1 - ms / max))
        }
        drawPath(
            Path().apply { points.forEachIndexed { i, p -> if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y) } },
            color,
            style = Stroke(2.dp.toPx()),
        )
        // Only the selected point gets a dot. Index -1 draws none.
        points.getOrNull(selected.intValue)?.let { drawCircle(color, 4.dp.toPx(), it) }
    }
    Caption(trendData.getOrNull(selected.intValue)?.let { (date, ms) ->
        "${date.format(dateFormat)}: ${ms.milliseconds.toHrMinString(context)}"
    })
}
