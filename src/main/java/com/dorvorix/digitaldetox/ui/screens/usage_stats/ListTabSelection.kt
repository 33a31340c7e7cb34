/*
 * Callable that writes the given tab into the shared MutableState, so composables reading that
 * state recompose with the new tab.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.runtime.MutableState
import com.dorvorix.digitaldetox.ui.widgets.apps.AppListTab

internal class ListTabSelection(
    private val listTab: MutableState<AppListTab>,
) : (AppListTab) -> Unit {
    override fun invoke(tab: AppListTab) {
        listTab.value = tab
    }
}
