/*
 * Toggles the shared search-bar visibility flag and keeps the shared query in step with it.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState

internal class ToggleSearchBarAction(
    private val showSearchBar: MutableState<Boolean>,
    private val searchQuery: MutableState<String>
) : Function0<Unit> {

    override fun invoke() {
        // The check below reads the flipped value: false to true keeps the query, and true to
        // false empties it.
        showSearchBar.value = !showSearchBar.value
        // Hiding the search bar also clears the current query
        if (!showSearchBar.value) {
            searchQuery.value = ""
        }
    }

}
