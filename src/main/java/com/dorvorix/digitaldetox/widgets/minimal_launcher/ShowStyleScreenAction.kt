/*
 * Callback that sets the shared showStyleScreen state to true; calling it again changes nothing.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState

internal class ShowStyleScreenAction(
    private val showStyleScreen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showStyleScreen.value = true
    }
}
