package com.dorvorix.digitaldetox.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.time.LocalDate

/** Data Access Object for the app usage this app measured itself. */
@Dao
interface SelfMeasuredAppUsageDao {

    /** Gets usage for a date range, both ends included. */
    @Query("SELECT * FROM self_measured_app_usage WHERE date BETWEEN :start AND :end")
    suspend fun getRange(start: LocalDate, end: LocalDate): List<SelfMeasuredAppUsage>

    /** Inserts or replaces the rows of each day and app. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(usages: List<SelfMeasuredAppUsage>)
}
