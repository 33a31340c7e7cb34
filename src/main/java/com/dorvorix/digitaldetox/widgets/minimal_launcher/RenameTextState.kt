/*
 * Creates a new Compose string state starting empty; each invocation returns a separate, unshared
 * holder.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RenameTextState : Function0<MutableState<String>> {

    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }

}
