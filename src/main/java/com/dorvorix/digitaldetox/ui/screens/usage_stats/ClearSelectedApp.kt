/*
 * Callable that closes the app selection by setting the shared state to null.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.runtime.MutableState

internal class ClearSelectedApp(private val selectedApp: MutableState<AppUsageStat?>) : () -> Unit {
    override fun invoke() {
        selectedApp.value = null
    }
}
