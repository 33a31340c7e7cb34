package com.dorvorix.digitaldetox.util

import android.provider.Settings
import androidx.datastore.preferences.core.stringPreferencesKey
import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.data.DataStoreProperty
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Single source of truth for "what time/date?" used by the rule evaluators.
 *
 * Android keeps two global settings: [Settings.Global.AUTO_TIME] and
 * [Settings.Global.AUTO_TIME_ZONE]. They decide which clock and which
 * [ZoneId] are used here:
 *  - AUTO_TIME on  → use [System.currentTimeMillis].
 *  - AUTO_TIME off → use [TrustedClock].
 *  - AUTO_TIME_ZONE on (or no zone remembered yet) → use [ZoneId.systemDefault]
 *    and remember it as the last automatic zone.
 *  - AUTO_TIME_ZONE off → use the last automatic zone, falling back to
 *    [ZoneId.systemDefault] if it can't be parsed.
 */
object RulesClock {

    // Replaceable at runtime. The defaults read Settings.Global at each call
    // so a change of the setting is picked up on the next call.
    internal var autoTime: () -> Boolean = { isOn(Settings.Global.AUTO_TIME) }
    internal var autoZone: () -> Boolean = { isOn(Settings.Global.AUTO_TIME_ZONE) }

    /**
     * Changing this key orphans the remembered zone, so the next call falls back to and re-stores
     * the system zone.
     */
    private const val KEY = "rulesClock_zone"
    private var lastAutomaticZone: String by DataStoreProperty(
        stringPreferencesKey(KEY),
        "",
    )

    /** Wall-clock epoch millis honoring AUTO_TIME. */
    fun nowMs(): Long = if (autoTime()) {
        System.currentTimeMillis()
    } else {
        TrustedClock.now()
    }

    /** Local date/time at [nowMs], honoring the active TZ rule. */
    fun now(): LocalDateTime = localAt(nowMs())

    /** Convert an epoch to a local DateTime in the active zone. */
    fun localAt(epochMs: Long): LocalDateTime =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMs), zone())

    /** Convert a LocalDateTime (interpreted in the active zone) to epoch ms. */
    fun epochMsOf(local: LocalDateTime): Long =
        local.atZone(zone()).toInstant().toEpochMilli()

    fun zone(): ZoneId {
        val systemNow = ZoneId.systemDefault()
        // A failed read counts as nothing remembered, so the system zone is used and stored.
        val lastAutoZone = runCatching { lastAutomaticZone }.getOrDefault("")
        if (autoZone() || lastAutoZone.isEmpty()) {
            // Writing only when the id differs keeps repeated calls from rewriting the store.
            if (lastAutoZone != systemNow.id) {
                runCatching { lastAutomaticZone = systemNow.id }
            }
            return systemNow
        }
        // An unparseable remembered id falls back to the current system zone rather than failing.
        return runCatching { ZoneId.of(lastAutoZone) }.getOrDefault(systemNow)
    }

    /**
     * A missing setting (default 1) or a failed read counts as on, so the system clock and zone
     * are used.
     */
    private fun isOn(setting: String): Boolean =
        runCatching {
            Settings.Global.getInt(
                DetoxDroidApplication.appContext.contentResolver,
                setting,
                1,
            ) != 0
        }.getOrDefault(true)
}
