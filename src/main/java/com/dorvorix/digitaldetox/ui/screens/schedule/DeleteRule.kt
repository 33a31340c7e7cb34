/*
 * Callable object that forwards a delete tap to the view model.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule

internal class DeleteRule(private val viewModel: ScheduleViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onDeleteClick()
    }
}
