/*
 * Creates a new Boolean state starting false, the initial value ToggleSearchBarAction flips on its
 * first call.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowSearchBarState : Function0<MutableState<Boolean>> {

    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }

}
