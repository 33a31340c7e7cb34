package com.dorvorix.digitaldetox.premium

import androidx.datastore.preferences.core.booleanPreferencesKey
import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.data.dataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import timber.log.Timber

/**
 * Whether premium is unlocked. Premium is a purchase: only a purchase the [PremiumSupport]
 * provider confirms unlocks it, and the state is never taken from a settings file.
 */
object PremiumManager {
    private val key = booleanPreferencesKey("premium_unlocked")
    private var unlocked by DataStoreProperty(key, false)

    val isUnlocked: Flow<Boolean> = dataStore.data.map { it[key] ?: false }.distinctUntilChanged()

    /**
     * Starts the purchase where the provider offers one; the provider confirms it. This build
     * offers none, so premium stays locked.
     */
    fun unlock() {
        if (!PremiumSupport.supportsInAppPurchase) {
            Timber.i("No purchase to unlock premium with")
            return
        }
        PremiumSupport.launchInAppPurchase(DetoxDroidApplication.appContext)
    }

    fun relock() {
        unlocked = false
    }
}
