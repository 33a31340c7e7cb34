/*
 * Callable object that forwards a changed weekday list to the view model as a bottom-sheet update.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule

import java.time.DayOfWeek

internal class DaysChanged(private val viewModel: ScheduleViewModel) : (List<DayOfWeek>) -> Unit {
    override fun invoke(days: List<DayOfWeek>) {
        viewModel.updateBottomSheet(days = days)
    }
}
