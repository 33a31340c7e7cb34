package com.dorvorix.digitaldetox.system_integration

import androidx.datastore.preferences.core.booleanPreferencesKey
import com.dorvorix.digitaldetox.data.DataStoreProperty

/** How hard the app works at staying alive. */
object ReliabilitySettings {
    private var keepServiceAlive by DataStoreProperty(booleanPreferencesKey("reliability_keepServiceAlive"), false)

    /**
     * Whether the accessibility service keeps its notification up, so the system keeps the app
     * running, and the watchdog tells the user when the service stopped all the same.
     */
    var keepServiceAliveEnabled: Boolean
        get() = keepServiceAlive
        set(value) {
            keepServiceAlive = value
            DetoxDroidAccessibilityService.instance?.updateForegroundNotification()
        }
}
