/*
 * Stores each new query string in the shared search query state, replacing the previous value.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState

internal class SearchQueryCallback(
    private val searchQuery: MutableState<String>
) : Function1<String, Unit> {

    override fun invoke(query: String) {
        searchQuery.value = query
    }

}
