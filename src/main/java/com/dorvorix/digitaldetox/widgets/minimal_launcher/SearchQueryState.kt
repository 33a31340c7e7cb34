/*
 * Creates a new search query state starting empty; each call returns its own independent state
 * holder.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SearchQueryState : Function0<MutableState<String>> {

    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }

}
