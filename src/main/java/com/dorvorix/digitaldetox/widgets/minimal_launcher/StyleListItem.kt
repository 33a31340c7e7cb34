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
    private val showStyleScreen: MutableState<Boolean>,
    private val style: MutableState<WidgetStyle>,
    private val parts: MutableState<Set<MinimalLauncherWidgetPart>>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // StyleSummaryText reads both states during composition, so the summary refreshes
        // whenever the style or the parts change.
        ListItem(
            headlineContent = { Text(stringResource(R.string.widget_style_title)) },
            modifier =
                Modifier.clickable(
                    onClick =
                        remember(showStyleScreen) {
                            // Keyed on the state, so one action instance is kept across
                            // recompositions and rebuilt only when a different state is passed.
                            ShowStyleScreenAction(showStyleScreen = showStyleScreen)
                        },
                ),
            // Called as a member: the Compose compiler gives classes of composable function types
            // no bridge for the function interface.
            supportingContent = { StyleSummaryText(style = style, parts = parts).invoke() },
            leadingContent = { Icon(Icons.Default.Settings, contentDescription = null) },
            trailingContent = {
            },
        )
    }
}
