package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState

internal class RenameAppAction(
    private val item: SelectedAppWithInfo,
    private val renameTargetPackageDelegate: MutableState<String?>,
    private val renameTextDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        renameTargetPackageDelegate.value = item.selectedApp.packageName
        // A null custom label becomes empty text, so renaming starts blank instead of null.
        renameTextDelegate.value = item.selectedApp.customLabel.orEmpty()
    }
}
