package com.dorvorix.digitaldetox.ui.screens.about

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes the export into the document the user chose, on IO, and says what happened: the saved
 * file's name through [exportSaved], or [exportFailed].
 */
internal suspend fun runExport(
  exportFailed: String,
  context: Context,
  destination: Uri,
  busy: MutableState<Boolean>,
  exportSaved: String,
) {
  val result = withContext(Dispatchers.IO) { exportSettings(context, destination) }
  // Cleared on both outcomes, since exportSettings reports failures inside its Result instead of
  // throwing.
  busy.value = false

  // exportSaved is a format string: "Saved %s" with name "backup.json" gives "Saved backup.json".
  val message = result.map { name -> String.format(exportSaved, name) }.getOrElse { exportFailed }
  Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
