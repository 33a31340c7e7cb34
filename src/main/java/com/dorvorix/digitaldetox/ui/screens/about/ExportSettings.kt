package com.dorvorix.digitaldetox.ui.screens.about

import android.content.Context
import android.net.Uri
import com.dorvorix.digitaldetox.data.ConfigBackup
import timber.log.Timber

/**
 * Writes the export into the document the user chose.
 *
 * Returns the saved file's name (as the provider reports it, or the suggested one), or the reason
 * the write failed.
 */
internal suspend fun exportSettings(
  context: Context,
  destination: Uri,
): Result<String> =
  runCatching {
      val json = ConfigBackup.export()
      // "wt" truncates the document, so a shorter export leaves no trailing bytes from an older
      // file; a null stream becomes a failed Result.
      context.contentResolver.openOutputStream(destination, "wt")?.use { stream ->
        stream.write(json.toByteArray(Charsets.UTF_8))
      } ?: error("no output stream for $destination")
      // The name is looked up only after use has closed the stream.
      displayName(context, destination) ?: ConfigBackup.suggestedFileName()
    }
    .onFailure { Timber.w(it, "Could not write the settings file") }
