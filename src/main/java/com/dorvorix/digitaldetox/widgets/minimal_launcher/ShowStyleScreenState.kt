/*
 * Creates a new Boolean state starting false, so the style screen begins hidden; each call returns
 * a separate state.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowStyleScreenState : Function0<MutableState<Boolean>> {

    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }

}
