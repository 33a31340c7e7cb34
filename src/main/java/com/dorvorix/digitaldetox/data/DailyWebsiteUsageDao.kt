package com.dorvorix.digitaldetox.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import java.time.LocalDate

/** Data Access Object for daily website usage. */
@Dao
interface DailyWebsiteUsageDao {
    
    /** Gets usage for a specific date. */
    @Query("SELECT * FROM daily_website_usage WHERE date = :date ORDER BY timeMs DESC")
    suspend fun getForDate(date: LocalDate): List<DailyWebsiteUsage>
    
    /** Gets usage for a date range. */
    @Query("SELECT * FROM daily_website_usage WHERE date >= :start AND date <= :end ORDER BY date, timeMs DESC")
    suspend fun getRange(start: LocalDate, end: LocalDate): List<DailyWebsiteUsage>
    
    /** Gets usage for a specific site across a date range. */
    @Query("SELECT * FROM daily_website_usage WHERE site = :site AND date >= :start AND date <= :end ORDER BY date ASC")
    suspend fun getForSiteInRange(site: String, start: LocalDate, end: LocalDate): List<DailyWebsiteUsage>
    
    /** Inserts or updates multiple usage entries. */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(usages: List<DailyWebsiteUsage>)
    
    /** Deletes entries older than a certain date. */
    @Query("DELETE FROM daily_website_usage WHERE date < :cutoff")
    suspend fun deleteOlderThan(cutoff: LocalDate): Int
    
    /** Clears all website usage data. */
    @Query("DELETE FROM daily_website_usage")
    suspend fun deleteAll()
}
