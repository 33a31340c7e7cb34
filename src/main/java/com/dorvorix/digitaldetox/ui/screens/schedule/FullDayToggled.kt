package com.dorvorix.digitaldetox.ui.screens.schedule

import androidx.compose.runtime.MutableState
import java.time.LocalTime
import kotlin.Pair

/** Sets a full-day window, restoring the previous one when switched back off. */
internal class FullDayToggled(
    private val viewModel: ScheduleViewModel,
    private val lastWindow: MutableState<Pair<LocalTime, LocalTime>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Midnight to midnight marks a full day. lastWindow is not touched here, so unchecking
        // brings back the window set before.
        val (start, end) = if (checked) {
            LocalTime.MIDNIGHT to LocalTime.MIDNIGHT
        } else {
            lastWindow.value
        }
        viewModel.updateBottomSheet(start = start, end = end)
    }
}
