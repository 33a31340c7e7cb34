package com.dorvorix.digitaldetox.ui.screens.schedule

import androidx.compose.runtime.MutableState
import java.time.LocalTime
import kotlin.Pair

/** Applies the new window to the open sheet and remembers it as the restore point. */
internal class WindowChanged(
    private val viewModel: ScheduleViewModel,
    private val lastWindow: MutableState<Pair<LocalTime, LocalTime>>,
) : (LocalTime, LocalTime) -> Unit {
    override fun invoke(start: LocalTime, end: LocalTime) {
        // Stored before updating the sheet, so switching full day off later restores this window.
        lastWindow.value = start to end
        viewModel.updateBottomSheet(start = start, end = end)
    }
}
