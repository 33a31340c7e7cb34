package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.data.DataStorePropertyTransformer

/** What the usage statistics count: apps and app categories left out, websites, an hour's worth. */
object UsageStatsSettings {
    var excludedApps by DataStoreProperty(stringSetPreferencesKey("usageStats_excludedApps"), emptySet<String>())

    /** Kept as the categories' numbers ([android.content.pm.ApplicationInfo.category]). */
    var excludedCategories by DataStoreProperty(
        stringSetPreferencesKey("usageStats_excludedCategories"),
        emptySet(),
        object : DataStorePropertyTransformer<Set<Int>, Set<String>> {
            override fun toStore(value: Set<Int>) = value.mapTo(mutableSetOf()) { it.toString() }
            override fun fromStore(value: Set<String>) = value.mapNotNullTo(mutableSetOf()) { it.toIntOrNull() }
        }
    )

    /** Whether time on websites is counted, which reads the browsers' address bars. */
    var countWebsites by DataStoreProperty(booleanPreferencesKey("usageStats_countWebsites"), false)

    /** What an hour of the user's time is worth; 0 is off. */
    var hourlyRate by DataStoreProperty(intPreferencesKey("usageStats_hourlyRate"), 0)
}
