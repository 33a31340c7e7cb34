package com.dorvorix.digitaldetox.ui.screens.about

import android.content.Context
import android.net.Uri
import com.dorvorix.digitaldetox.data.ConfigBackup
import timber.log.Timber

/**
 * Reads the chosen file into a [ConfigBackup.Preview] for review; nothing is written here.
 */
internal suspend fun readSettings(
  context: Context,
  source: Uri,
): Result<ConfigBackup.Preview> =
  runCatching {
      // Decoded as UTF-8, matching what exportSettings writes; a null stream becomes a failed
      // Result.
      val json =
        context.contentResolver.openInputStream(source)?.use { it.readBytes().decodeToString() }
          ?: error("no input stream for $source")
      // Any exception thrown here also becomes a failed Result and is logged.
      ConfigBackup.preview(json)
    }
    .onFailure { Timber.w(it, "Could not read the settings file") }
