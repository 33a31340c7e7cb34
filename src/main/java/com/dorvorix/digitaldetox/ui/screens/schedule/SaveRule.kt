/*
 * Callable object that forwards a save tap to the view model.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule

internal class SaveRule(private val viewModel: ScheduleViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onSaveClick()
    }
}
