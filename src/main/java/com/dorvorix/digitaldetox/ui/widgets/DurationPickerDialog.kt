/*
 * Shows a dialog where the user picks a duration as hours and minutes on two number pickers and
 * saves it as a total number of minutes. The starting value is rounded to the minute step and
 * split into hours and minutes. Both parts live in saveable state that each picker updates. Save
 * passes hours*60+minutes to onValueSelected and then calls onDismissRequest. Save is disabled
 * while the total is below minMinutes.
 */
package com.dorvorix.digitaldetox.ui.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.unit.dp
import com.chargemap.compose.numberpicker.NumberPicker
import com.dorvorix.digitaldetox.R

@Composable
fun DurationPickerDialog(
    titleText: String,
    initialMinutes: Int,
    maxHours: Int = 23,
    minutesStep: Int = 5,
    minMinutes: Int = minutesStep,
    onValueSelected: (Int) -> Unit,
    onDismissRequest: () -> Unit = {}
) {
    val context = LocalContext.current
    // round the initial value to the nearest multiple of minutesStep
    val roundedInitial = ((initialMinutes + minutesStep / 2) / minutesStep) * minutesStep
    // Example with step 5: 62 becomes (62+2)/5*5 = 60, so 1 h 0 min. 1438 rounds to 1440, which is
    // 24 h; that is clamped to 23 h, and the minutes are 0. rememberSaveable keeps the picked
    // values when the dialog is recreated, so a later change to initialMinutes does not reset
    // them.
    var hours by rememberSaveable { mutableIntStateOf((roundedInitial / 60).coerceIn(0, maxHours)) }
    var minutes by rememberSaveable { mutableIntStateOf(roundedInitial % 60) }
    val total = hours * 60 + minutes
    val pickerTextStyle = MaterialTheme.typography.bodyLarge.copy(
        color = MaterialTheme.colorScheme.onSurface
    )

    AlertDialog(
        title = { Text(text = titleText) },
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(
                enabled = total >= minMinutes,
                onClick = {
                    onValueSelected(hours * 60 + minutes)
                    onDismissRequest()
                }
            ) { Text(stringResource(R.string.action_save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismissRequest) { Text(stringResource(R.string.action_cancel)) }
        },
        text = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top
            ) {
                NumberPicker(
                    value = hours,
                    onValueChange = { hours = it },
                    range = 0..maxHours,
                    dividersColor = MaterialTheme.colorScheme.onSurface,
                    textStyle = pickerTextStyle,
                    label = { context.getString(R.string.duration_hours_short, it) }
                )
                NumberPicker(
                    value = minutes,
                    onValueChange = { minutes = it },
                    range = (0 until 60 step minutesStep),
                    dividersColor = MaterialTheme.colorScheme.onSurface,
                    textStyle = pickerTextStyle,
                    label = { context.getString(R.string.duration_minutes, it) }
                )
            }
        }
    )
}
