/*
 * Confirms a time picker by passing the picked hour and minute on as a LocalTime, then dismissing.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule

import androidx.compose.material3.TimePickerState
import java.time.LocalTime

internal class TimePickerConfirm(
    private val onTimePicked: (LocalTime) -> Unit,
    private val state: TimePickerState,
    private val onDismissRequest: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Seconds are always zero.
        onTimePicked(LocalTime.of(state.hour, state.minute))
        onDismissRequest()
    }
}
