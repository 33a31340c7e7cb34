package com.dorvorix.digitaldetox.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.time.LocalDate

/** Data Access Object for daily app usage. */
@Dao
interface DailyAppUsageDao {

    /** Gets usage for a date range, both ends included. */
    @Query("SELECT * FROM daily_app_usage WHERE date BETWEEN :start AND :end")
    suspend fun getRange(start: LocalDate, end: LocalDate): List<DailyAppUsage>

    /** Inserts or replaces the rows of each day and app. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(usages: List<DailyAppUsage>)
}
