package com.dorvorix.digitaldetox.ui.screens.about

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dorvorix.digitaldetox.data.ConfigBackup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads [uri] off the main thread and turns the outcome into a preview, a hint toast, or an error toast. */
internal suspend fun importConfigBackup(
    context: Context,
    uri: Uri,
    busy: MutableState<Boolean>,
    nothingApplies: String,
    preview: MutableState<ConfigBackup.Preview?>,
    notASettingsFile: String,
    readFailed: String,
) {
    // The backup is read on the IO dispatcher so file access never blocks the main thread; the
    // result is then handled back on the caller's dispatcher.
    val result = withContext(Dispatchers.IO) { readSettings(context, uri) }
    // Cleared before branching, so success and failure both stop the busy state.
    busy.value = false
    result.onSuccess { loaded ->
        if (loaded.values.isEmpty()) {
            // A backup with no applicable values opens no preview, only this hint.
            Toast.makeText(context, nothingApplies, Toast.LENGTH_LONG).show()
        } else {
            preview.value = loaded
        }
    }.onFailure {
        // An IllegalArgumentException marks a file that isn't a settings backup; anything else is a read error.
        val message = if (it is IllegalArgumentException) notASettingsFile else readFailed
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
