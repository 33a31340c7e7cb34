package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Applies the trimmed rename text to the app being renamed (a blank text clears the custom label)
 * and closes the rename dialog.
 */
internal class ConfirmRenameAction(
    private val selectedApps: SnapshotStateList<WidgetSelectedApp>,
    private val renameTargetPackage: MutableState<String?>,
    private val renameText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val target = renameTargetPackage.value ?: return
        val index = selectedApps.selectedIndexOf(target)
        // If the target is no longer selected, the text is dropped, but the dialog still closes.
        if (index != -1) {
            val selectedApp = selectedApps[index]
            val trimmed = renameText.value.trim()
            // A text that is blank after trimming stores null, so the label falls back to the app
            // name.
            selectedApps[index] = selectedApp.copy(customLabel = trimmed.takeIf { it.isNotBlank() })
        }
        renameTargetPackage.value = null
    }
}
