/*
 * Composable text that summarises the widget style and the chosen parts through
 * widgetStyleSummary.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.dorvorix.digitaldetox.widgets.WidgetStyle
import com.dorvorix.digitaldetox.widgets.widgetStyleSummary

internal class StyleSummaryText(
    private val style: MutableState<WidgetStyle>,
    private val parts: MutableState<Set<MinimalLauncherWidgetPart>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Walks entries instead of the set, so shownParts follows declaration order whatever order
        // the set holds; an empty set gives an empty list.
        val shownParts =
            MinimalLauncherWidgetPart.entries.filter { part ->
                parts.value.contains(part)
            }
        Text(text = widgetStyleSummary(style = style.value, shownParts = shownParts))
    }
}
