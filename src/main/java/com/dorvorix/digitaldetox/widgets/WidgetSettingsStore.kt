/*
 * Stores each widget's theme name, background opacity and set of part names in the shared
 * DataStore, under keys built from a common prefix, a field name and the widget id. Loads read one
 * snapshot of the data and fall back to the caller's defaults for absent values, while writes and
 * deletes go through editLocked.
 */
package com.dorvorix.digitaldetox.widgets

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.data.editLocked
import com.dorvorix.digitaldetox.ui.theme.AppearanceSettings
import kotlinx.coroutines.flow.first

/**
 * Persists each widget instance's [WidgetStyle] and enabled parts in the shared DataStore,
 * keyed by appWidgetId.
 */
object WidgetSettingsStore {

    suspend fun loadStyle(appWidgetId: Int, default: WidgetStyle): WidgetStyle {
        val prefs = dataStore.data.first()
        // The theme is stored by enum name, so a name matching no ThemeMode entry yields
        // default.theme; a stored opacity of 150 is clamped to 100.
        val themeName = prefs[themeKey(appWidgetId)]
        return WidgetStyle(
            theme = themeName?.let { name -> AppearanceSettings.ThemeMode.entries.find { it.name == name } }
                ?: default.theme,
            backgroundOpacity = prefs[opacityKey(appWidgetId)]?.coerceIn(0, 100)
                ?: default.backgroundOpacity,
        )
    }

    suspend fun saveStyle(appWidgetId: Int, style: WidgetStyle) {
        dataStore.editLocked { prefs ->
            prefs[themeKey(appWidgetId)] = style.theme.name
            prefs[opacityKey(appWidgetId)] = style.backgroundOpacity
        }
    }

    /**
     * The persisted selection for a widget, restricted to the given [all] parts.
     * A widget without a stored set falls back to [default].
     */
    suspend fun <P : Enum<P>> loadParts(appWidgetId: Int, all: List<P>, default: Set<P>): Set<P> {
        val prefs = dataStore.data.first()
        // Only a missing key returns default; a stored empty set yields an empty selection.
        val stored = prefs[partsKey(appWidgetId)] ?: return default
        // Stored names absent from all are dropped.
        return all.filterTo(mutableSetOf()) { it.name in stored }
    }

    /**
     * Only enum names are written, and loadParts matches by name, so any enum type whose names
     * match is accepted.
     */
    suspend fun saveParts(appWidgetId: Int, parts: Set<Enum<*>>) {
        dataStore.editLocked { prefs -> prefs[partsKey(appWidgetId)] = parts.mapTo(mutableSetOf()) { it.name } }
    }

    /** Drops all stored settings for the given widgets. */
    suspend fun delete(appWidgetIds: IntArray) {
        dataStore.editLocked { prefs ->
            appWidgetIds.forEach { id ->
                prefs.remove(themeKey(id))
                prefs.remove(opacityKey(id))
                prefs.remove(partsKey(id))
            }
        }
    }

    /**
     * For widget 7 this gives the key "widget_style_theme_7".
     */
    private fun themeKey(id: Int) = stringPreferencesKey("${KEY_PREFIX}theme_$id")
    private fun opacityKey(id: Int) = intPreferencesKey("${KEY_PREFIX}backgroundOpacity_$id")
    private fun partsKey(id: Int) = stringSetPreferencesKey("${KEY_PREFIX}parts_$id")

    const val KEY_PREFIX = "widget_style_"
}
