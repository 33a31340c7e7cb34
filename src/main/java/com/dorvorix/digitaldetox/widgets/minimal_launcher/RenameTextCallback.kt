/*
 * Writes each text change into the shared rename text state, replacing the previous value for its
 * observers.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState

internal class RenameTextCallback(
    private val renameText: MutableState<String>
) : Function1<String, Unit> {

    override fun invoke(text: String) {
        renameText.value = text
    }

}
