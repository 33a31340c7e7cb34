/*
 * A no-argument callback that clears the tag filter through setTag(null).
 */
package com.dorvorix.digitaldetox.ui.screens.logs

internal class ClearTagAction internal constructor(
    private val viewModel: LogViewerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.setTag(null)
    }
}
