/*
 * Round-trips feature settings through ConfigBackup's JSON: export, change the store, preview the
 * backup, then import and read back. A backup whose appVersionCode is raised to Int.MAX_VALUE must
 * be flagged as coming from a newer version.
 */
package com.dorvorix.digitaldetox.data

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import com.dorvorix.digitaldetox.features.disableAppsFeatureId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigBackupTest {
    private val activated = booleanPreferencesKey("${disableAppsFeatureId}_isActivated")
    private val waitMs = longPreferencesKey("${disableAppsFeatureId}_waitMs")

    @Test
    fun exportPreviewImportBringsTheValuesBack() = runBlocking {
        // The clear comes first, so no value left by another test goes into the export.
        dataStore.editLocked { it.clear(); it[activated] = true; it[waitMs] = 5_000L }
        val json = ConfigBackup.export()

        dataStore.editLocked { it[activated] = false; it[waitMs] = 1L }
        val preview = ConfigBackup.preview(json)
        assertFalse(preview.isFromNewerVersion)
        // Both keys differ from the backup (false against true, 1 against 5000), so two changes.
        assertEquals(2, preview.changes)
        ConfigBackup.import(preview.values)

        val restored = dataStore.data.first()
        assertEquals(true, restored[activated])
        assertEquals(5_000L, restored[waitMs])
    }

    @Test
    fun backupOfANewerVersionIsFlagged() = runBlocking {
        val newer = JSONObject(ConfigBackup.export()).put("appVersionCode", Int.MAX_VALUE).toString()
        assertTrue(ConfigBackup.preview(newer).isFromNewerVersion)
    }
}
