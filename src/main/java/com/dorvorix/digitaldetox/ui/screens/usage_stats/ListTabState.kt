/*
 * Produces the list-tab state, starting on the APPS tab; every invoke returns a new MutableState,
 * not a shared one.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.dorvorix.digitaldetox.ui.widgets.apps.AppListTab

internal object ListTabState : () -> MutableState<AppListTab> {
    override fun invoke(): MutableState<AppListTab> = mutableStateOf(AppListTab.APPS)
}
