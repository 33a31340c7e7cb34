/*
 * Holds the theme choice in a stored property and mirrors it in a StateFlow for composables to
 * collect; setThemeMode writes the store first, then the flow, so both hold the same mode.
 */
package com.dorvorix.digitaldetox.ui.theme

import androidx.datastore.preferences.core.stringPreferencesKey
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.data.DataStorePropertyTransformer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The app's theme setting: follow the system, or always light or dark. */
object AppearanceSettings {
    enum class ThemeMode { SYSTEM, LIGHT, DARK }

    private var storedThemeMode by DataStoreProperty(
        stringPreferencesKey("appearance_themeMode"),
        ThemeMode.SYSTEM,
        DataStorePropertyTransformer.EnumStorePropertyTransformer(ThemeMode::class.java)
    )

    /**
     * Lazy, so the store is read once, when themeMode is first asked for; after that, only
     * setThemeMode changes the flow's value.
     */
    private val mutableThemeMode by lazy { MutableStateFlow(storedThemeMode) }

    val themeMode: StateFlow<ThemeMode> get() = mutableThemeMode.asStateFlow()

    fun setThemeMode(mode: ThemeMode) {
        storedThemeMode = mode
        mutableThemeMode.value = mode
    }
}
