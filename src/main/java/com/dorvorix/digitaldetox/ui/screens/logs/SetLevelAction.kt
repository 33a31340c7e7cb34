/*
 * A callback that forwards each chosen level filter to setLevel.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

internal class SetLevelAction internal constructor(
    private val viewModel: LogViewerViewModel
) : (LogLevelFilter) -> Unit {
    override fun invoke(level: LogLevelFilter) {
        viewModel.setLevel(level)
    }
}
