package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.dorvorix.digitaldetox.widgets.WidgetStyle
import com.dorvorix.digitaldetox.widgets.widgetStyleSummary

internal class StyleSummaryText(
    private val styleDelegate: MutableState<WidgetStyle>,
    private val partsDelegate: MutableState<Set<MinimalLauncherWidgetPart>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val style = styleDelegate.value
        // Filtering entries instead of using the set directly keeps the parts in enum declaration
        // order, not the set's insertion order.
        val parts =
            MinimalLauncherWidgetPart.entries.filter { minimalLauncherWidgetPart ->
                partsDelegate.value.contains(minimalLauncherWidgetPart)
            }
        Text(text = widgetStyleSummary(style = style, shownParts = parts))
    }
}
