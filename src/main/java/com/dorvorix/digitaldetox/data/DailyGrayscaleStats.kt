package com.dorvorix.digitaldetox.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDate

/** How long the screen was gray on one day. */
@Entity(tableName = "daily_grayscale_stats")
data class DailyGrayscaleStats(
    @PrimaryKey
    val date: LocalDate,
    val grayscaleTimeMs: Long
)
