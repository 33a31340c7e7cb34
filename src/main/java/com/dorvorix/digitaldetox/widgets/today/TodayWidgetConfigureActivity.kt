package com.dorvorix.digitaldetox.widgets.today

import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.util.SizeF
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.ScreenTimeSurfaces
import com.dorvorix.digitaldetox.system_integration.TodaySummary
import com.dorvorix.digitaldetox.ui.theme.DetoxDroidTheme
import com.dorvorix.digitaldetox.widgets.WidgetSettingsStore
import com.dorvorix.digitaldetox.widgets.WidgetStyle
import com.dorvorix.digitaldetox.widgets.WidgetStyleScreen
import com.dorvorix.digitaldetox.widgets.configuredAppWidgetId
import com.dorvorix.digitaldetox.widgets.setConfiguredResult
import com.dorvorix.digitaldetox.widgets.sizeDpOf
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * Configuration screen of a Today widget. The user picks a colour palette and which parts of the
 * widget to show. Nothing is saved until "Save" is tapped; closing without saving keeps the stored
 * values. The preview is the same [TodayWidgetViews] the widget draws with.
 */
class TodayWidgetConfigureActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appWidgetId = configuredAppWidgetId()
        // Without a widget id there is nothing to configure, so the screen closes before any
        // result is set.
        if (appWidgetId == null) {
            finish()
            return
        }
        setConfiguredResult(appWidgetId)

        // The preview's layout tier is picked once from the instance's reported cell size.
        // The layout tier for the preview is picked from this size, so a missing size gives a
        // 300×90 dp preview and its tier.
        val previewSize = AppWidgetManager.getInstance(this).sizeDpOf(appWidgetId) ?: PREVIEW_SIZE_UNKNOWN
        val previewTier = TodayWidgetTier.pick(previewSize.width, previewSize.height)

        enableEdgeToEdge()
        setContent {
            DetoxDroidTheme {
                // The value stays null until both style and parts are loaded. It is keyed on the
                // widget id.
                val saved = produceState<Pair<WidgetStyle, Set<TodayWidgetPart>>?>(null, appWidgetId) {
                    value = WidgetSettingsStore.loadStyle(appWidgetId, TodayWidgetProvider.defaultStyle) to
                        TodayWidgetProvider.loadParts(appWidgetId)
                }
                val preview = produceState<TodayWidgetViews?>(null) {
                    value = TodayWidgetViews(
                        this@TodayWidgetConfigureActivity,
                        ScreenTimeSurfaces.widgetSummary(applicationContext)
                            ?: TodaySummary(LocalDate.now(), 0L, emptyList(), null, 0.0, emptyList(), 0L),
                        DetoxDroidAccessibilityService.instance != null,
                    )
                }
                // Nothing is drawn until the stored values arrive. The remembered edits below
                // start from them once and then survive recomposition.
                val (savedStyle, savedParts) = saved.value ?: return@DetoxDroidTheme
                var style by remember { mutableStateOf(savedStyle) }
                var parts by remember { mutableStateOf(savedParts) }
                WidgetStyleScreen(
                    style = style,
                    onStyleChange = { style = it },
                    parts = TodayWidgetPart.entries,
                    shownParts = parts,
                    onShownPartsChange = { parts = it },
                    partsDescription = stringResource(R.string.widget_today_parts_description),
                    preview = remember(preview.value, style, parts) {
                        // This is null while the summary is loading. The preview is rebuilt only
                        // when the summary, style or parts change.
                        preview.value?.build(
                            tier = previewTier,
                            style = style,
                            parts = parts,
                        )
                    },
                    previewSize = previewSize,
                    confirmLabel = stringResource(R.string.action_save),
                    onConfirm = { leave(appWidgetId, style to parts) },
                    onBack = { leave(appWidgetId, null) },
                )
            }
        }
    }

    /**
     * Saves the picked style and parts (nothing when [picked] is null), redraws the widget
     * instance, and closes. The redraw happens on cancel too.
     */
    private fun leave(appWidgetId: Int, picked: Pair<WidgetStyle, Set<TodayWidgetPart>>?) {
        lifecycleScope.launch {
            // Both values are saved before the redraw, so the redraw reads what was just picked.
            // The activity finishes only after the redraw.
            picked?.let { (style, parts) ->
                WidgetSettingsStore.saveStyle(appWidgetId, style)
                WidgetSettingsStore.saveParts(appWidgetId, parts)
            }
            ScreenTimeSurfaces.redraw(applicationContext, intArrayOf(appWidgetId))
            finish()
        }
    }

    private companion object {
        /** The preview's cell size in dp when the host reports none. */
        val PREVIEW_SIZE_UNKNOWN = SizeF(300f, 90f)
    }
}
