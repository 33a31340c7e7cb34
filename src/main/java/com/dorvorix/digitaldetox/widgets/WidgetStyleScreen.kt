/*
 * Shows a widget style editor: a scrollable column with an optional live preview, theme and
 * background controls, chips for the shown sections, and a confirm button. No state is kept here.
 * Every control builds a new WidgetStyle with copy, or a new set of parts, and passes it to its
 * callback, so the screen only changes once the caller feeds the new values back in. The preview
 * inflates the given RemoteViews into a frame that swallows touches, and it re-inflates only when
 * a different instance arrives. widgetStyleSummary turns the same style and parts into a single
 * line of text.
 */
package com.dorvorix.digitaldetox.widgets

import android.content.Context
import android.util.SizeF
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.RemoteViews
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.widgets.ChipFlowRow
import com.dorvorix.digitaldetox.ui.widgets.SheetSetting
import com.dorvorix.digitaldetox.ui.widgets.ThemeModeSelector
import com.dorvorix.digitaldetox.ui.widgets.getLabelRes
import kotlin.math.roundToInt
import timber.log.Timber

/**
 * Lets the user pick a widget's theme and background translucency, and the sections shown, with
 * a live preview of the widget itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <P : WidgetPart> WidgetStyleScreen(
    style: WidgetStyle,
    onStyleChange: (WidgetStyle) -> Unit,
    parts: List<P>,
    shownParts: Set<P>,
    onShownPartsChange: (Set<P>) -> Unit,
    partsDescription: String,
    preview: RemoteViews?,
    previewSize: SizeF,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onBack: () -> Unit,
) {
    // System back goes to the same onBack as the top bar arrow, so both ways out behave the same.
    BackHandler(onBack = onBack)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.widget_style_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0),
    ) { innerPadding ->
        BoxWithConstraints(Modifier.fillMaxSize().padding(innerPadding)) {
            // The column scrolls because the preview plus all the setting rows can be taller than
            // the available space.
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The preview is optional. When it is null, the controls start at the top of the
                // column.
                if (preview != null) {
                    // The preview size is read as dp, so SizeF(250f, 110f) gives a 250.dp by
                    // 110.dp box.
                    RemoteViewsPreview(preview, Modifier.size(previewSize.width.dp, previewSize.height.dp))
                }
                // The style controls report each change upward and do not keep their own copy of
                // the style.
                WidgetStyleControls(style, onStyleChange)
                WidgetPartsControl(parts, shownParts, onShownPartsChange, partsDescription)
                Button(onClick = onConfirm, modifier = Modifier.fillMaxWidth()) {
                    Text(confirmLabel)
                }
            }
        }
    }
}

/** Setting row for choosing which of [parts] the widget shows. */
@Composable
private fun <P : WidgetPart> WidgetPartsControl(
    parts: List<P>,
    shownParts: Set<P>,
    onShownPartsChange: (Set<P>) -> Unit,
    description: String,
) {
    SheetSetting(stringResource(R.string.widget_parts_title), description) {
        // Chips appear in the order of the parts list, whatever order shownParts has.
        ChipFlowRow {
            parts.forEach { part ->
                val shown = part in shownParts
                FilterChip(
                    selected = shown,
                    onClick = { onShownPartsChange(if (shown) shownParts - part else shownParts + part) },
                    label = { Text(stringResource(part.labelRes)) },
                )
            }
        }
    }
}

/** Appearance controls: theme and background translucency. */
@Composable
private fun WidgetStyleControls(
    style: WidgetStyle,
    onStyleChange: (WidgetStyle) -> Unit,
) {
    SheetSetting(
        title = stringResource(R.string.about_theme),
        description = stringResource(R.string.widget_style_theme_description),
    ) {
        // Only the theme field is replaced, so the current background opacity carries over.
        ThemeModeSelector(style.theme, { onStyleChange(style.copy(theme = it)) })
    }
    SheetSetting(
        title = stringResource(R.string.widget_style_background),
        description = stringResource(R.string.widget_style_background_description),
        value = stringResource(R.string.widget_style_background_percent, style.backgroundOpacity),
    ) {
        // With steps = 9 over 0..100 there are 11 stops, 0, 10, …, 100. roundToInt keeps the
        // opacity a whole percentage, for example 39.6f becomes 40. A new style is sent on every
        // drag update.
        Slider(
            value = style.backgroundOpacity.toFloat(),
            onValueChange = { onStyleChange(style.copy(backgroundOpacity = it.roundToInt())) },
            valueRange = 0f..100f,
            steps = 9,
        )
    }
}

/** Summary of the style: theme name, background percentage, and the shown sections. */
@Composable
fun widgetStyleSummary(
    style: WidgetStyle,
    shownParts: List<WidgetPart>,
): String =
    listOf(
        stringResource(
            R.string.widget_style_summary,
            stringResource(style.theme.getLabelRes()),
            stringResource(R.string.widget_style_background_percent, style.backgroundOpacity),
        ),
        shownParts.map { stringResource(it.labelRes) }.joinToString(", ").ifEmpty { null },
    ).filterNotNull().joinToString(" · ")

/** Renders [views]' initial layout as a live, non-interactive Compose preview. */
@Composable
private fun RemoteViewsPreview(views: RemoteViews, modifier: Modifier = Modifier) {
    // The factory runs once per view. Update runs again on recomposition, so the identity check
    // below keeps it from re-inflating each time.
    AndroidView(
        factory = { InertFrame(it) },
        modifier = modifier,
        update = { frame ->
            // Only re-inflate when a different RemoteViews instance is passed in
            if (frame.getTag() !== views) {
                // The tag records the last instance applied. The check uses reference identity, so
                // a new but equal RemoteViews still re-inflates. The tag is set before apply, so
                // an instance that fails is not retried.
                frame.setTag(views)
                // Old content is cleared first. If apply then fails, the frame stays empty instead
                // of showing a stale preview.
                frame.removeAllViews()
                // apply inflates the layout into a new view. A failure is logged, not thrown, so
                // the rest of the screen still shows.
                runCatching { views.apply(frame.context, frame) }
                    .onSuccess { frame.addView(it) }
                    .onFailure { Timber.w(it, "Could not show the widget preview") }
            }
        },
    )
}

/** Holds the preview and takes every touch, so nothing in it reacts. */
private class InertFrame(context: Context) : FrameLayout(context) {
    /**
     * Returning true takes every touch event away from the children, so buttons inside the preview
     * never react.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) = true
}
