/*
 * Checks that PremiumManager's unlocked flag follows only the stored premium_unlocked preference:
 * unlock() alone leaves it false, writing the key makes it true, and relock() clears it.
 */
package com.dorvorix.digitaldetox.premium

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.dorvorix.digitaldetox.data.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    @Test
    fun unlockWithoutPurchaseStaysLockedAndRelockLocks() = runBlocking {
        // Clears the shared store first, so no unlocked value from an earlier run makes the first
        // assert pass.
        dataStore.edit { it.clear() }
        PremiumManager.unlock()
        assertFalse(PremiumManager.isUnlocked.first())

        // Only the test sets the stored state, as a confirmed purchase would.
        dataStore.edit { it[booleanPreferencesKey("premium_unlocked")] = true }
        assertTrue(PremiumManager.isUnlocked.first())
        PremiumManager.relock()
        assertFalse(PremiumManager.isUnlocked.first())
    }
}
