/*
 * Creates a new Compose state holding a nullable string, initially null; each call returns a
 * separate state.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RenameTargetPackageState : Function0<MutableState<String?>> {

    override fun invoke(): MutableState<String?> {
        return mutableStateOf<String?>(null)
    }

}
