/*
 * Declares the Room database over five daily tables at schema version 1, without schema export,
 * and hands out one DAO per table.
 */
package com.dorvorix.digitaldetox.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * The app's database: the usage history, one row per day (and app or site).
 */
@Database(
    entities = [
        DailyAppUsage::class,
        DailyDeviceStats::class,
        DailyGrayscaleStats::class,
        SelfMeasuredAppUsage::class,
        DailyWebsiteUsage::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * LocalDate fields are stored through LocalDbTypeConverters, which each DAO implementation also
 * instantiates for binding and reading.
 */
@TypeConverters(LocalDbTypeConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun dailyAppUsageDao(): DailyAppUsageDao
    abstract fun dailyDeviceStatsDao(): DailyDeviceStatsDao
    abstract fun dailyGrayscaleStatsDao(): DailyGrayscaleStatsDao
    abstract fun selfMeasuredAppUsageDao(): SelfMeasuredAppUsageDao
    abstract fun dailyWebsiteUsageDao(): DailyWebsiteUsageDao
}
