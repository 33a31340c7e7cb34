package com.dorvorix.digitaldetox.ui.screens.about

import com.dorvorix.digitaldetox.data.ConfigBackup
import timber.log.Timber

/**
 * Writes the previewed values back. Returns how many settings were written, or zero when the
 * write failed.
 */
internal suspend fun writeSettingsBack(pending: ConfigBackup.Preview): Int =
  runCatching { ConfigBackup.import(pending.values) }
    .onFailure { Timber.w(it, "Could not write the settings back") }
    .getOrDefault(0)
