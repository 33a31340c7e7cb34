package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.dorvorix.digitaldetox.widgets.WidgetStyle

private class StyleListItem(
    private val showStyleScreenDelegate: MutableState<Boolean>,
    private val styleDelegate: MutableState<WidgetStyle>,
    private val partsDelegate: MutableState<Set<MinimalLauncherWidgetPart>>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // StyleSummaryText reads both delegates during composition, so the summary refreshes
        // whenever the style or the parts change.
        ListItem(
            headlineContent = {
            },
            modifier =
                Modifier.clickable(
                    onClick =
                        remember(showStyleScreenDelegate) {
                            // Keyed on the delegate, so one action instance is kept across
                            // recompositions and rebuilt only when a different delegate is passed.
                            ShowStyleScreenAction(showStyleScreenDelegate = showStyleScreenDelegate)
                        },
                ),
            supportingContent = StyleSummaryText(styleDelegate = styleDelegate, partsDelegate = partsDelegate),
            leadingContent = {
            },
            trailingContent = {
            },
        )
    }
}
