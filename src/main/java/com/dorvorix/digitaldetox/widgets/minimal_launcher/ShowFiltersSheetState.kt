/*
 * Creates a new Boolean state starting false, so the filters sheet begins hidden until
 * ShowFiltersSheetAction sets it.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ShowFiltersSheetState : Function0<MutableState<Boolean>> {

    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }

}
