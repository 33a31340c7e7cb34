package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R

import com.dorvorix.digitaldetox.widgets.WidgetStyle

internal class StyleListItem(
    private val showStyleScreenDelegate: MutableState<Boolean>,
    private val styleDelegate: MutableState<WidgetStyle>,
    private val partsDelegate: MutableState<Set<MinimalLauncherWidgetPart>>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // StyleSummaryText reads both delegates during composition, so the summary refreshes
        // whenever the style or the parts change.
        ListItem(
            headlineContent = { Text(stringResource(R.string.widget_style_title)) },
            modifier =
                Modifier.clickable(
                    onClick =
                        remember(showStyleScreenDelegate) {
                            // Keyed on the delegate, so one action instance is kept across
                            // recompositions and rebuilt only when a different delegate is passed.
                            ShowStyleScreenAction(showStyleScreenDelegate = showStyleScreenDelegate)
                        },
                ),
            // Called as a member: the Compose compiler gives classes of composable function types
            // no bridge for the function interface.
            supportingContent = { StyleSummaryText(styleDelegate = styleDelegate, partsDelegate = partsDelegate).invoke() },
            leadingContent = { Icon(Icons.Default.Settings, contentDescription = null) },
            trailingContent = {
            },
        )
    }
}
