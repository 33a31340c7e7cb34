package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.datastore.preferences.core.stringPreferencesKey
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.data.editLocked
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps each Minimal Launcher widget's selected apps, in their order and with their custom
 * labels, in the shared DataStore, keyed by appWidgetId.
 */
object MinimalLauncherWidgetConfigRepository {
    private const val KEY_PREFIX = "minimal_launcher_widget_"
    private const val PACKAGE_NAME = "packageName"
    private const val CUSTOM_LABEL = "customLabel"

    /** The selection in the order the user gave it; empty when none is stored. */
    suspend fun getSelectedAppsAsync(appWidgetId: Int): List<WidgetSelectedApp> {
        val stored = dataStore.data.first()[appsKey(appWidgetId)] ?: return emptyList()
        val array = JSONArray(stored)
        return (0 until array.length()).map { index ->
            val entry = array.getJSONObject(index)
            WidgetSelectedApp(
                packageName = entry.getString(PACKAGE_NAME),
                customLabel = if (entry.has(CUSTOM_LABEL)) entry.getString(CUSTOM_LABEL) else null,
            )
        }
    }

    suspend fun saveSelectedAppsAsync(appWidgetId: Int, selectedApps: List<WidgetSelectedApp>) {
        val array = JSONArray()
        selectedApps.forEach { app ->
            array.put(JSONObject().put(PACKAGE_NAME, app.packageName).putOpt(CUSTOM_LABEL, app.customLabel))
        }
        dataStore.editLocked { prefs -> prefs[appsKey(appWidgetId)] = array.toString() }
    }

    /** Drops the selection of a removed widget. */
    suspend fun delete(appWidgetId: Int) {
        dataStore.editLocked { prefs -> prefs.remove(appsKey(appWidgetId)) }
    }

    private fun appsKey(id: Int) = stringPreferencesKey("${KEY_PREFIX}apps_$id")
}
