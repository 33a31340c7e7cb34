/*
 * Shows a dialog for choosing a usage-stats date range, either by tapping days in a scrolling list
 * of month calendars or by typing two dates. The calendar picks live in two MutableState holders
 * handed to MonthsListContent, while input mode keeps its own text fields; each recomposition
 * derives parsedStart and parsedEnd from whichever source the current mode uses. Those parsed
 * values drive the headline, the OK button's enabled state and the ConfirmRange callback.
 * parseInputDate turns typed text into dates, and RangePickerMonthGrid draws one Monday-first
 * month with range, today and disabled-day styling.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.dorvorix.digitaldetox.R
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.comparisons.maxOf

/**
 * The window is the current month plus 23 earlier months, so 24 calendar months in all.
 */
internal const val MAX_MONTHS_BACK = 23L

/**
 * Custom free-range date picker for Usage Stats (any range in the last 24 months, max today).
 * Offers a calendar mode and a text input mode (d/M/yyyy).
 * Uses a regular Dialog instead of DatePickerDialog/DateRangePickerDialog.
 */
@Composable
fun UsageStatsDateRangePicker(
    onDismiss: () -> Unit,
    onConfirm: (LocalDate, LocalDate) -> Unit,
    earliestAvailableDate: LocalDate?,
) {
    // Remembered once, so the allowed range and the today marker stay fixed while the dialog is
    // open, even across midnight.
    val today = remember { LocalDate.now() }
    // Held as MutableState objects rather than delegated vars so that MonthsListContent can read
    // and update the same holders that this function reads.
    val selectedStart = remember { mutableStateOf<LocalDate?>(null) }
    val selectedEnd = remember { mutableStateOf<LocalDate?>(null) }
    var isInputMode by remember { mutableStateOf(false) }
    val formatter = remember { DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM) }
    // Used only to prefill the text fields when switching to input mode; it matches the first
    // pattern parseInputDate tries, so prefilled text always parses back.
    val inputFmt = remember { DateTimeFormatter.ofPattern("d/M/yyyy") }
    var startText by remember { mutableStateOf("") }
    var endText by remember { mutableStateOf("") }

    // Input mode ignores the calendar picks entirely: a blank or unparseable field gives null here
    // even if a day was tapped earlier.
    val parsedStart = if (isInputMode) startText.parseInputDate() else selectedStart.value
    val parsedEnd = if (isInputMode) endText.parseInputDate() else selectedEnd.value

    val selectStart = stringResource(R.string.usageStats_timeframe_custom_start)
    val selectEnd = stringResource(R.string.usageStats_timeframe_custom_end)
    val inputFormat = stringResource(R.string.usageStats_timeframe_custom_inputFormat)
    val inputModeContentDescription =
        stringResource(if (isInputMode) R.string.usageStats_timeframe_custom_switchToCalendar else R.string.usageStats_timeframe_custom_switchToInput)

    // If only the end parses, start is null and the headline falls back to the start prompt.
    val headline = when {
        parsedStart != null && parsedEnd != null ->
            "${parsedStart.format(formatter)} – ${parsedEnd.format(formatter)}"

        parsedStart != null ->
            "${parsedStart.format(formatter)} – $selectEnd"

        else -> selectStart
    }

    // Month list: from earliest available to current month (last 24 months, excluding future months).
    val months = remember(earliestAvailableDate) {
        // Clamps the earliest available date into the 24-month window, so a missing or older
        // earliest date still starts the list 23 months back.
        val effective = maxOf(earliestAvailableDate ?: today.minusMonths(MAX_MONTHS_BACK), today.minusMonths(MAX_MONTHS_BACK))
        val start = effective.withDayOfMonth(1)
        val end = today.withDayOfMonth(1)
        // Starting at day 1 of each month and stopping after the current month gives one entry per
        // month; with no earliest date the list holds 24 entries.
        generateSequence(start, AddOneMonth)
            .takeWhile { !it.isAfter(end) }
            .toList()
    }
    // Both dates must parse or be picked, lie in the days the calendar offers, and end may equal
    // start but not come before it.
    val firstDay = maxOf(months.first(), earliestAvailableDate ?: months.first())
    // firstDay is the later of the first listed month's day 1 and earliestAvailableDate; with an
    // earliest date inside the window it is that exact day, matching the cells the grid disables,
    // so typed dates before it are rejected too.
    val confirmEnabled = parsedStart != null && parsedEnd != null && !parsedEnd.isBefore(parsedStart) &&
        !parsedStart.isBefore(firstDay) && !parsedEnd.isAfter(today)
    val listState = rememberLazyListState()
    // The current month is normally the last entry; the fallback also points at the last index if
    // it is not found.
    val targetIndex = remember(months) {
        months.indexOf(today.withDayOfMonth(1)).takeIf { it >= 0 } ?: (months.size - 1)
    }

    // Keyed on Unit, so it scrolls to the current month only on first composition and keeps the
    // user's scroll position afterwards.
    LaunchedEffect(Unit) {
        listState.scrollToItem(index = targetIndex)
    }

    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9f),
            shape = MaterialTheme.shapes.extraLarge,
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(24.dp)
            ) {
                Text(
                    text = headline,
                    style = MaterialTheme.typography.headlineSmall
                )
                Spacer(Modifier.height(16.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Hint line showing the expected input format next to the start and end labels;
                // weight(1f) leaves room for the mode toggle icon.
                Text(
                    text = "$inputFormat: ◀ $selectStart ▶ $selectEnd",
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.weight(1f)
                )
                // The icon shows the mode the button switches to, not the current one.
                IconButton(onClick = {
                    if (!isInputMode) {
                        // Entering input mode fills both fields with the calendar selection, or
                        // empties them if nothing is picked; typed dates are not copied into the
                        // calendar.
                        startText = selectedStart.value?.format(inputFmt).orEmpty()
                        endText = selectedEnd.value?.format(inputFmt).orEmpty()
                    }
                    isInputMode = !isInputMode
                }) {
                    Icon(
                        imageVector = if (isInputMode) Icons.Filled.CalendarToday else Icons.Filled.Keyboard,
                        contentDescription = inputModeContentDescription
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            // Switching back to calendar mode discards nothing but ignores the text, so
            // confirmation then uses selectedStart and selectedEnd again.
            if (isInputMode) {
                OutlinedTextField(
                    value = startText,
                    onValueChange = { startText = it },
                    label = { Text(selectStart) },
                    placeholder = { Text(inputFormat) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = endText,
                    onValueChange = { endText = it },
                    label = { Text(selectEnd) },
                    placeholder = { Text(inputFormat) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                // weight(1f) lets the list take only the space left over, keeping the Cancel and
                // OK row on screen.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 8.dp)
                ) {
                    // MonthsListContent returns a function that is applied to this LazyColumn's
                    // scope to add the month items.
                    MonthsListContent(months, today, earliestAvailableDate, selectedStart, selectedEnd)(this)
                }
            }
            Spacer(Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
                    Spacer(Modifier.width(8.dp))
                    // Reads parsedStart and parsedEnd from the current recomposition, so OK uses
                    // whichever mode is active when tapped.
                    TextButton(
                        onClick = ConfirmRange(parsedStart, parsedEnd, onConfirm),
                        enabled = confirmEnabled
                    ) { Text(stringResource(android.R.string.ok)) }
                }
            }
        }
    }
}

// Tries each accepted pattern in turn; null if none matches.
internal fun String.parseInputDate(): LocalDate? {
    // Order matters because the first pattern that parses wins; each 'yyyy' pattern needs a
    // four-digit year, so two-digit years match none of them.
    val formatters = listOf(
        DateTimeFormatter.ofPattern("d/M/yyyy"),
        DateTimeFormatter.ofPattern("dd/MM/yyyy"),
        DateTimeFormatter.ofPattern("d.M.yyyy"),
        DateTimeFormatter.ofPattern("d-M-yyyy"),
        DateTimeFormatter.ofPattern("yyyy-M-d")
    )
    for (f in formatters) {
        // Whitespace around the input is trimmed before every attempt, and runCatching turns a
        // parse failure into null so the loop moves on to the next pattern.
        val d = runCatching { LocalDate.parse(trim(), f) }.getOrNull()
        if (d != null) return d
    }
    return null
}

/**
 * Lays out one month as a seven-column, Monday-first grid: leading blank cells offset day 1 to its
 * weekday, and each day cell layers a half-width range band, a filled circle for the start or end,
 * and a ring for today. Days after today or before earliestAvailableDate are dimmed and get no
 * click handler, so onDateSelected only ever receives selectable dates; range shading needs both
 * selectedStart and selectedEnd.
 */
@Composable
internal fun RangePickerMonthGrid(
    month: LocalDate,
    today: LocalDate,
    selectedStart: LocalDate?,
    selectedEnd: LocalDate?,
    earliestAvailableDate: LocalDate?,
    onDateSelected: (LocalDate) -> Unit
) {
    val daysInMonth = month.lengthOfMonth()
    // DayOfWeek values run from Monday = 1 to Sunday = 7, so emptySlots ranges from 0 to 6.
    val firstDayOfWeek = month.withDayOfMonth(1).dayOfWeek.value
    val emptySlots = (firstDayOfWeek - 1)
    val primaryContainer = MaterialTheme.colorScheme.primaryContainer
    val primary = MaterialTheme.colorScheme.primary
    val onPrimary = MaterialTheme.colorScheme.onPrimary

    // DayOfWeek.entries starts at Monday, matching the column order that emptySlots assumes.
    val weekdayNames = remember {
        DayOfWeek.entries.map { it.getDisplayName(java.time.format.TextStyle.NARROW, Locale.getDefault()) }
    }

    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text(
            text = month.format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale.getDefault())),
            modifier = Modifier.padding(vertical = 6.dp),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        Row(Modifier.fillMaxWidth()) {
            weekdayNames.forEach { name ->
                Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    Text(
                        text = name,
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
        val totalCells = emptySlots + daysInMonth
        // Ceiling division: a 31-day month starting on Wednesday has 2 blank cells, 33 cells in
        // all and (33 + 6) / 7 = 5 rows.
        val weeks = (totalCells + 6) / 7
        repeat(weeks) { week ->
            Row(Modifier.fillMaxWidth()) {
                repeat(7) { dayIndex ->
                    val cellIndex = week * 7 + dayIndex
                    // In that example, cell 0 gives day -1 and cell 2 gives day 1, so cells before
                    // the first day and after the last fall outside 1..daysInMonth.
                    val day = cellIndex - emptySlots + 1
                    if (day in 1..daysInMonth) {
                        val date = month.withDayOfMonth(day)
                        val isFuture = date.isAfter(today)
                        // Only the earliest date and today limit a cell here; the 24-month limit
                        // comes from which months are passed in.
                        val isBeforeEarliest = earliestAvailableDate != null && date.isBefore(earliestAvailableDate)
                        val isDisabled = isFuture || isBeforeEarliest
                        val isStart = date == selectedStart
                        val isEnd = date == selectedEnd
                        val isToday = date == today
                        // Inclusive on both ends, so the start and end cells also count as in
                        // range.
                        val isInRange = selectedStart != null && selectedEnd != null && !date.isBefore(selectedStart) && !date.isAfter(selectedEnd)

                        Box(Modifier.weight(1f).aspectRatio(1f)) {
                            if (isInRange) {
                                // The band is split into halves so it starts at the middle of the
                                // start cell and stops at the middle of the end cell; when start
                                // equals end, both halves are transparent.
                                Row(Modifier.fillMaxWidth().fillMaxHeight(0.65f).align(Alignment.Center)) {
                                    Box(Modifier.weight(1f).fillMaxHeight().background(if (isStart) Color.Transparent else primaryContainer))
                                    Box(Modifier.weight(1f).fillMaxHeight().background(if (isEnd) Color.Transparent else primaryContainer))
                                }
                            }
                            // The circle is drawn over the band and is clickable only for enabled
                            // days.
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(2.dp)
                                    .clip(CircleShape)
                                    .background(if (isStart || isEnd) primary else Color.Transparent)
                                    .then(if (!isDisabled) Modifier.clickable { onDateSelected(date) } else Modifier),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = day.toString(),
                                    color = if (isStart || isEnd) onPrimary else if (isDisabled) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f) else MaterialTheme.colorScheme.onSurface,
                                    fontWeight = if (isToday || isStart || isEnd) FontWeight.Bold else FontWeight.Normal,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                // The outline ring is skipped on selected days, where the filled
                                // circle already marks the cell.
                                if (isToday && !isStart && !isEnd) {
                                    Box(
                                        Modifier
                                            .fillMaxSize()
                                            .padding(1.dp)
                                            .clip(CircleShape)
                                            .border(1.dp, primary, CircleShape)
                                    )
                                }
                            }
                        }
                    } else {
                        // A blank cell of the same weight and aspect ratio keeps the seven columns
                        // aligned before day 1 and after the last day.
                        Box(Modifier.weight(1f).aspectRatio(1f))
                    }
                }
            }
        }
        Spacer(Modifier.height(4.dp))
    }
}
