/*
 * Renders the body of a custom date-range picker: a header row with a mode toggle, a headline,
 * then either two text fields for typed dates or a scrolling month list, and a Cancel/OK button
 * row. The class acts as a composable content lambda. The caller owns every piece of mutable state
 * (input mode, selected start and end, both field texts) and passes it in as MutableState, so
 * edits made here recompose the caller. Parsed dates and the confirm flag arrive as plain values
 * computed by the caller, so they reflect state as of that caller's composition. Switching into
 * typed mode copies the current calendar selection into the text fields.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter

private class UsageStatsDateRangePickerContent(
    private val headline: String,
    private val listState: LazyListState,
    private val months: List<LocalDate>,
    private val today: LocalDate,
    private val earliestAvailableDate: LocalDate,
    private val inputFormatter: DateTimeFormatter,
    private val isInputMode: MutableState<Boolean>,
    private val selectedStart: MutableState<LocalDate?>,
    private val startText: MutableState<String>,
    private val selectedEnd: MutableState<LocalDate?>,
    private val endText: MutableState<String>,
    private val inputModeContentDescription: String,
    private val selectStart: String,
    private val inputFormat: String,
    private val selectEnd: String,
    private val onDismiss: () -> Unit,
    private val parsedStart: LocalDate?,
    private val parsedEnd: LocalDate?,
    private val onConfirm: (LocalDate, LocalDate) -> Unit,
    private val confirmEnabled: Boolean
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(start = 24.dp, top = 16.dp, end = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(id = R.string.usageStats_timeframe_custom_title),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f)
                )
                // The mode is flipped first, so the check below sees the new mode. Only entering
                // input mode rewrites both texts from the calendar selection. For example, a null
                // end selection gives an empty field, which is not flagged as an error. Leaving
                // input mode writes nothing back to selectedStart or selectedEnd here.
                IconButton(onClick = {
                    isInputMode.value = !isInputMode.value
                    if (isInputMode.value) {
                        startText.value = selectedStart.value?.format(inputFormatter).orEmpty()
                        endText.value = selectedEnd.value?.format(inputFormatter).orEmpty()
                    }
                }) {
                    // The icon shows the mode the button switches to: a calendar icon while typing
                    // and an edit icon while browsing the calendar.
                    Icon(
                        imageVector = if (isInputMode.value) Icons.Filled.DateRange else Icons.Filled.Edit,
                        contentDescription = inputModeContentDescription
                    )
                }
            }
            Text(
                text = headline,
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 12.dp)
            )
            HorizontalDivider()
            if (isInputMode.value) {
                // weight(1f) lets the middle area take all the height left between the header and
                // the button row. The month list uses the same weight, so the buttons stay at the
                // bottom in both modes.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 24.dp, vertical = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Non-empty text that cannot be parsed as a date is shown as an error
                    val startInvalid = startText.value.isNotBlank() && startText.value.parseInputDate() == null
                    OutlinedTextField(
                        value = startText.value,
                        onValueChange = { startText.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(selectStart) },
                        supportingText = { Text(inputFormat) },
                        isError = startInvalid,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    // The end field is checked on its own, the same way as the start field. An end
                    // date earlier than the start date is not flagged here.
                    val endInvalid = endText.value.isNotBlank() && endText.value.parseInputDate() == null
                    OutlinedTextField(
                        value = endText.value,
                        onValueChange = { endText.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(selectEnd) },
                        supportingText = { Text(inputFormat) },
                        isError = endInvalid,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                }
            } else {
                // listState comes from the caller. This list leaves composition while input mode
                // is on, so keeping the state outside lets the scroll position survive a round
                // trip through typed mode.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 4.dp)
                ) {
                    // The value returned by MonthsListContent is applied to this LazyListScope. It
                    // receives the same selectedStart and selectedEnd states that the mode toggle
                    // reads, so the calendar selection and the typed text share one source.
                    MonthsListContent(months, today, earliestAvailableDate, selectedStart, selectedEnd)(this)
                }
            }
            HorizontalDivider()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Cancel only calls onDismiss and resets none of the shared states.
                TextButton(
                    onClick = onDismiss
                ) {
                    Text(stringResource(id = android.R.string.cancel))
                }
                // The click handler is built from parsedStart and parsedEnd as they were when this
                // object was created. Whether the button is enabled depends solely on the caller's
                // confirmEnabled, not on the field error checks above.
                TextButton(
                    onClick = ConfirmRange(parsedStart, parsedEnd, onConfirm),
                    enabled = confirmEnabled
                ) {
                    Text(stringResource(id = android.R.string.ok))
                }
            }
        }
    }

}
