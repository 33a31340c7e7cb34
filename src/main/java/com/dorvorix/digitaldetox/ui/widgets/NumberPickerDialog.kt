package com.dorvorix.digitaldetox.ui.widgets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.chargemap.compose.numberpicker.NumberPicker
import com.dorvorix.digitaldetox.R
import kotlin.math.abs

/**
 * Dialog for picking one number of [values], each labelled by [formatter]. Save reports the
 * picked number, then also calls onDismiss, so that callback runs on save as well as on cancel.
 */
@Composable
fun NumberPickerDialog(
    title: String,
    value: Int,
    values: Iterable<Int>,
    formatter: (Int) -> String = { it.toString() },
    onConfirm: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // A value off the offered grid starts at the nearest offered one, which the wheel shows and
    // Save reports. Remembered once, like DurationPickerDialog's values.
    var picked by rememberSaveable { mutableIntStateOf(values.minByOrNull { abs(it - value) } ?: value) }

    AlertDialog(
        title = { Text(text = title) },
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(picked)
                    onDismiss()
                }
            ) { Text(stringResource(R.string.action_save)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
        },
        text = {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                NumberPicker(
                    value = picked,
                    onValueChange = { picked = it },
                    range = values,
                    dividersColor = MaterialTheme.colorScheme.onSurface,
                    textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
                    label = formatter
                )
            }
        }
    )
}
