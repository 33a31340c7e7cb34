package com.dorvorix.digitaldetox.data.repository

import com.dorvorix.digitaldetox.data.DailyAppUsage
import com.dorvorix.digitaldetox.data.DailyAppUsageDao
import com.dorvorix.digitaldetox.data.DailyDeviceStats
import com.dorvorix.digitaldetox.data.DailyDeviceStatsDao
import com.dorvorix.digitaldetox.data.DailyGrayscaleStatsDao
import com.dorvorix.digitaldetox.data.DailyWebsiteUsage
import com.dorvorix.digitaldetox.data.DailyWebsiteUsageDao
import com.dorvorix.digitaldetox.data.SelfMeasuredAppUsageDao
import java.time.LocalDate
import javax.inject.Inject

/**
 * Reads the usage history kept in the database. All ranges include both ends.
 */
class UsageStatsRepository @Inject constructor(
    private val dao: DailyAppUsageDao,
    private val grayscaleDao: DailyGrayscaleStatsDao,
    private val deviceStatsDao: DailyDeviceStatsDao,
    private val selfMeasuredDao: SelfMeasuredAppUsageDao,
    private val websiteDao: DailyWebsiteUsageDao
) {
    /**
     * Usage per day and app from [start] to [end]. A day without rows from the system's usage
     * stats gets the rows this app measured itself on that day, if any.
     */
    suspend fun getHistorical(start: LocalDate, end: LocalDate): List<DailyAppUsage> {
        val reported = dao.getRange(start, end)
        val reportedDays = reported.mapTo(HashSet()) { it.date }
        return reported + selfMeasuredDao.getRange(start, end)
            .filter { it.date !in reportedDays }
            .map { DailyAppUsage(it.date, it.packageName, it.foregroundMs, it.launchCount) }
    }

    /** Usage per day and site from [start] to [end]. */
    suspend fun getWebsiteUsage(start: LocalDate, end: LocalDate): List<DailyWebsiteUsage> =
        websiteDao.getRange(start, end)

    /** Unlocks, scroll breaks and blocks per day from [start] to [end]. */
    suspend fun getDeviceStats(start: LocalDate, end: LocalDate): List<DailyDeviceStats> =
        deviceStatsDao.getRange(start, end)

    /** The total time the screen was gray from [start] to [end]. */
    suspend fun getGrayscaleTimeMs(start: LocalDate, end: LocalDate): Long =
        grayscaleDao.getRange(start, end).sumOf { it.grayscaleTimeMs }
}
