package com.dorvorix.digitaldetox.widgets.minimal_launcher

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.produceState
import androidx.lifecycle.lifecycleScope
import com.dorvorix.digitaldetox.ui.theme.DetoxDroidTheme
import com.dorvorix.digitaldetox.widgets.WidgetSettingsStore
import com.dorvorix.digitaldetox.widgets.WidgetStyle
import com.dorvorix.digitaldetox.widgets.configuredAppWidgetId
import com.dorvorix.digitaldetox.widgets.setConfiguredResult
import kotlinx.coroutines.launch

class MinimalLauncherWidgetConfigureActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set the cancelled result first, so leaving early or pressing back reports the
        // configuration as cancelled. The launcher then does not place the widget.
        setResult(RESULT_CANCELED)

        // Without a widget id there is nothing to configure, so finish with the cancelled result.
        val appWidgetId = configuredAppWidgetId() ?: run {
            finish()
            return
        }
        enableEdgeToEdge()
        setContent {
            DetoxDroidTheme {
                val saved = produceState<SavedConfig?>(initialValue = null, key1 = appWidgetId) {
                    value = SavedConfig(
                        selectedApps = MinimalLauncherWidgetConfigRepository.getSelectedAppsAsync(appWidgetId),
                        style = WidgetSettingsStore.loadStyle(appWidgetId, MinimalLauncherWidgetProvider.defaultStyle),
                        parts = MinimalLauncherWidgetProvider.loadParts(appWidgetId),
                    )
                }.value

                // Draw nothing until all three values are loaded, so the screen never starts from
                // defaults.
                if (saved == null) return@DetoxDroidTheme

                MinimalLauncherWidgetConfigureScreen(
                    appWidgetId = appWidgetId,
                    selectedApps = saved.selectedApps,
                    initialStyle = saved.style,
                    initialParts = saved.parts,
                    onCancel = { finish() },
                    onConfirm = { selectedApps, style, parts ->
                        saveAndFinish(appWidgetId, selectedApps, style, parts)
                    },
                )
            }
        }
    }

    fun saveAndFinish(
        appWidgetId: Int,
        selectedApps: List<WidgetSelectedApp>,
        style: WidgetStyle,
        parts: Set<MinimalLauncherWidgetPart>,
    ) {
        // Save everything before the update, so the provider draws from the new settings. If the
        // scope is cancelled first, setConfiguredResult is never reached.
        lifecycleScope.launch {
            MinimalLauncherWidgetConfigRepository.saveSelectedAppsAsync(appWidgetId, selectedApps)
            WidgetSettingsStore.saveStyle(appWidgetId, style)
            WidgetSettingsStore.saveParts(appWidgetId, parts)
            MinimalLauncherWidgetProvider.update(
                context = applicationContext,
                appWidgetIds = intArrayOf(appWidgetId),
            )
            setConfiguredResult(appWidgetId)
            finish()
        }
    }
}
