package com.dorvorix.digitaldetox.ui.widgets.apps

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R

/**
 * Top bar of an app selection screen. It shows [title], or while [showSearchBar] a search field
 * for [searchQuery] (focused when it opens, with a clear button once it holds text). The search
 * action calls [onToggleSearch]; the filter action shows only when [onFilterClick] is given.
 */
@Composable
fun AppSelectionTopBar(
    title: String,
    showSearchBar: Boolean,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    onToggleSearch: () -> Unit,
    navigationIcon: @Composable () -> Unit,
    searchLabel: String,
    clearSearchLabel: String,
    onFilterClick: (() -> Unit)? = null,
    filterContentDescription: String? = null,
) {
    TopAppBar(
        title = {
            if (showSearchBar) {
                val focusRequester = remember { FocusRequester() }
                LaunchedEffect(Unit) { focusRequester.requestFocus() }
                TextField(
                    value = searchQuery,
                    onValueChange = onSearchQueryChange,
                    modifier = Modifier.focusRequester(focusRequester),
                    placeholder = { Text(searchLabel) },
                    trailingIcon = if (searchQuery.isNotEmpty()) {
                        {
                            IconButton(onClick = { onSearchQueryChange("") }) {
                                Icon(Icons.Default.Clear, contentDescription = clearSearchLabel)
                            }
                        }
                    } else null,
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                    ),
                )
            } else {
                Text(title)
            }
        },
        navigationIcon = navigationIcon,
        actions = {
            IconButton(onClick = onToggleSearch) {
                if (showSearchBar) {
                    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.action_search_close))
                } else {
                    Icon(Icons.Default.Search, contentDescription = searchLabel)
                }
            }
            onFilterClick?.let {
                IconButton(onClick = it) {
                    Icon(Icons.Default.FilterList, contentDescription = filterContentDescription)
                }
            }
        },
    )
}
