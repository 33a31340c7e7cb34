package com.dorvorix.digitaldetox.ui.screens.about

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dorvorix.digitaldetox.data.ConfigBackup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Confirms the staged backup: writes it back on IO, then restarts the app.
 *
 * If nothing was written, the restore is ended, the preview cleared and [readFailed] shown.
 */
internal suspend fun restoreSettings(
  context: Context,
  readFailed: String,
  pending: ConfigBackup.Preview,
  restoring: MutableState<Boolean>,
  preview: MutableState<ConfigBackup.Preview?>,
) {
  val written = withContext(Dispatchers.IO) { writeSettingsBack(pending) }

  // writeSettingsBack returns zero on failure, so only a positive count restarts; a backup that
  // writes no settings also takes the failure branch.
  if (written > 0) {
    ConfigBackup.restartApp(context)
  } else {
    restoring.value = false
    preview.value = null
    Toast.makeText(context, readFailed, Toast.LENGTH_LONG).show()
  }
}
