/*
 * Wraps a composable chip row as a LazyItemScope extension, so a lazy list can host it as one
 * item.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LogViewerFilterChipsItem(
    private val filterChips: @Composable () -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        filterChips()
    }
}
