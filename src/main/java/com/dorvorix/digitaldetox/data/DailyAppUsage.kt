package com.dorvorix.digitaldetox.data

import androidx.room.Entity
import java.time.LocalDate

/**
 * One app's usage on one day, as the system's usage stats reported it.
 */
@Entity(tableName = "daily_app_usage", primaryKeys = ["date", "packageName"])
data class DailyAppUsage(
    val date: LocalDate,
    val packageName: String,
    val totalTimeMs: Long, // Time in the foreground in milliseconds
    val launchCount: Int // Times the app came to the foreground
)
