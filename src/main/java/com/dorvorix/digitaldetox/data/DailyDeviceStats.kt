package com.dorvorix.digitaldetox.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDate

/**
 * What happened on the device on one day: screen unlocks, and how often the app stepped in.
 */
@Entity(tableName = "daily_device_stats")
data class DailyDeviceStats(
    @PrimaryKey
    val date: LocalDate,
    val unlockCount: Int,
    val scrollBreakCount: Int, // Doom-scrolling warnings shown
    val blockCount: Int // Times a locked app or site was blocked
)
