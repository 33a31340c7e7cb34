package com.dorvorix.digitaldetox.util

import android.os.SystemClock
import android.provider.Settings
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.data.DataStoreProperty

/**
 * A wall clock that changing the device time does not move: the time since boot on top of the
 * wall time of the boot, taken once per boot. After a reboot it goes on from the wall clock, but
 * never from before the previous boot's anchor.
 */
object TrustedClock {
    private var bootWallMs by DataStoreProperty(longPreferencesKey("trustedClock_bootWallMs"), 0L)
    private var bootCount by DataStoreProperty(intPreferencesKey("trustedClock_bootCount"), -1)

    @Volatile
    private var anchor = 0L

    /** Epoch milliseconds. */
    fun now(): Long = (anchor.takeIf { it > 0L } ?: load()) + SystemClock.elapsedRealtime()

    @Synchronized
    private fun load(): Long {
        val boot = runCatching {
            Settings.Global.getInt(DetoxDroidApplication.appContext.contentResolver, Settings.Global.BOOT_COUNT, -1)
        }.getOrDefault(-1)
        // The stored anchor holds while the device has not restarted since it was taken.
        if (bootWallMs == 0L || boot != bootCount) {
            bootWallMs = maxOf(System.currentTimeMillis() - SystemClock.elapsedRealtime(), bootWallMs)
            bootCount = boot
        }
        return bootWallMs.also { anchor = it }
    }
}
