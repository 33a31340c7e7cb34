/*
 * Callable that hides the exclusions sheet by writing false into the shared visibility state.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.runtime.MutableState

internal class HideExclusions(
    private val exclusionsShown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        exclusionsShown.value = false
    }
}
