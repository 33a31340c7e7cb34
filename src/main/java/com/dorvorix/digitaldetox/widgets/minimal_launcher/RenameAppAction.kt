/*
 * Starts renaming one selected app by storing its package name and custom label in shared state.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState

internal class RenameAppAction(
    private val item: SelectedAppWithInfo,
    private val renameTargetPackage: MutableState<String?>,
    private val renameText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        renameTargetPackage.value = item.selectedApp.packageName
        // With no custom label, the rename text starts empty.
        renameText.value = item.selectedApp.customLabel.orEmpty()
    }
}
