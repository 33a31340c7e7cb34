package com.dorvorix.digitaldetox.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.time.LocalDate

/** Data Access Object for daily grayscale time. */
@Dao
interface DailyGrayscaleStatsDao {

    /** Gets the stats for a date range, both ends included. */
    @Query("SELECT * FROM daily_grayscale_stats WHERE date BETWEEN :start AND :end")
    suspend fun getRange(start: LocalDate, end: LocalDate): List<DailyGrayscaleStats>

    /** Inserts or replaces the rows of each day. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(stats: List<DailyGrayscaleStats>)
}
