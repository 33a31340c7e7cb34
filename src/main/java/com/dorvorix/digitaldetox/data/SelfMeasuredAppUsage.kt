package com.dorvorix.digitaldetox.data

import androidx.room.Entity
import java.time.LocalDate

/**
 * One app's usage on one day as this app measured it itself, for when the system's usage stats
 * cannot be read.
 */
@Entity(tableName = "self_measured_app_usage", primaryKeys = ["date", "packageName"])
data class SelfMeasuredAppUsage(
    val date: LocalDate,
    val packageName: String,
    val foregroundMs: Long, // Time in the foreground in milliseconds
    val launchCount: Int // Times the app came to the foreground
)
