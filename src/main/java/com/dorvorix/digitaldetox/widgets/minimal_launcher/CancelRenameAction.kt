package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState

internal class CancelRenameAction(
    private val renameTargetPackage: MutableState<String?>,
) : () -> Unit {
    /**
     * Only closes the dialog; selectedApps and renameText stay unchanged.
     */
    override fun invoke() {
        renameTargetPackage.value = null
    }
}
