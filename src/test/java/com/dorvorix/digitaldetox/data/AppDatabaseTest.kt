/*
 * Writes rows through each DAO of the database DatabaseModule builds and checks what the range
 * queries return. The last test builds UsageStatsRepository on the same DAOs and checks how it
 * merges system and self-measured usage. Each test opens its own database and closes it
 * afterwards.
 */
package com.dorvorix.digitaldetox.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.dorvorix.digitaldetox.data.repository.UsageStatsRepository
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each DAO writes rows on three days and reads back the two inside the range. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val database = DatabaseModule.provideAppDatabase(ApplicationProvider.getApplicationContext<Application>())
    /**
     * getRange includes both ends. Rows on day1 and day2 come back, while the one on after, a day
     * past the range, does not, and the range spans a change of year.
     */
    private val day1 = LocalDate.of(2025, 12, 30)
    private val day2 = LocalDate.of(2026, 1, 2)
    private val after = LocalDate.of(2026, 1, 3)

    @After
    fun close() = database.close()

    @Test
    fun appUsageRange() = runBlocking {
        val dao = DatabaseModule.provideDailyAppUsageDao(database)
        dao.upsertAll(listOf(DailyAppUsage(day1, "a", 1, 1), DailyAppUsage(day2, "a", 2, 2), DailyAppUsage(after, "a", 4, 4)))
        // A second write for day2 and "a" replaces the first instead of adding a row, so that day
        // is expected to hold 3 and 3.
        dao.upsertAll(listOf(DailyAppUsage(day2, "a", 3, 3)))
        assertEquals(setOf(DailyAppUsage(day1, "a", 1, 1), DailyAppUsage(day2, "a", 3, 3)), dao.getRange(day1, day2).toSet())
    }

    @Test
    fun selfMeasuredRange() = runBlocking {
        val dao = DatabaseModule.provideSelfMeasuredAppUsageDao(database)
        dao.upsertAll(listOf(SelfMeasuredAppUsage(day1, "a", 1, 1), SelfMeasuredAppUsage(day2, "b", 2, 2), SelfMeasuredAppUsage(after, "a", 4, 4)))
        assertEquals(setOf(SelfMeasuredAppUsage(day1, "a", 1, 1), SelfMeasuredAppUsage(day2, "b", 2, 2)), dao.getRange(day1, day2).toSet())
    }

    @Test
    fun deviceStatsRange() = runBlocking {
        val dao = DatabaseModule.provideDailyDeviceStatsDao(database)
        dao.upsertAll(listOf(DailyDeviceStats(day1, 1, 2, 3), DailyDeviceStats(day2, 4, 5, 6), DailyDeviceStats(after, 7, 8, 9)))
        assertEquals(setOf(DailyDeviceStats(day1, 1, 2, 3), DailyDeviceStats(day2, 4, 5, 6)), dao.getRange(day1, day2).toSet())
    }

    @Test
    fun grayscaleRange() = runBlocking {
        val dao = DatabaseModule.provideDailyGrayscaleStatsDao(database)
        dao.upsertAll(listOf(DailyGrayscaleStats(day1, 1), DailyGrayscaleStats(day2, 2), DailyGrayscaleStats(after, 4)))
        assertEquals(setOf(DailyGrayscaleStats(day1, 1), DailyGrayscaleStats(day2, 2)), dao.getRange(day1, day2).toSet())
    }

    @Test
    fun websiteUsageRange() = runBlocking {
        val dao = DatabaseModule.provideDailyWebsiteUsageDao(database)
        val rows = listOf(day1, day2, after).map { DailyWebsiteUsage(DailyWebsiteUsage.createRowId(it, "x.org"), it, "x.org", 5, 1) }
        val longer = DailyWebsiteUsage(DailyWebsiteUsage.createRowId(day1, "y.org"), day1, "y.org", 9, 1)
        dao.upsertAll(rows + longer)
        // By date, and within a day the longest time first.
        assertEquals(listOf(longer, rows[0], rows[1]), dao.getRange(day1, day2))
        assertEquals(listOf(longer, rows[0]), dao.getForDate(day1))
        // Removes the two day1 rows (x.org and y.org) and keeps day2 itself, so the count is 2.
        // x.org then has only day2 and after, and the upper bound after is included.
        assertEquals(2, dao.deleteOlderThan(day2))
        assertEquals(rows.drop(1), dao.getForSiteInRange("x.org", day1, after))
    }

    @Test
    fun repositorySumsTheRange() = runBlocking {
        val appDao = DatabaseModule.provideDailyAppUsageDao(database)
        val selfMeasuredDao = DatabaseModule.provideSelfMeasuredAppUsageDao(database)
        val grayscaleDao = DatabaseModule.provideDailyGrayscaleStatsDao(database)
        appDao.upsertAll(listOf(DailyAppUsage(day1, "a", 600, 1), DailyAppUsage(day1, "b", 300, 1), DailyAppUsage(after, "a", 1000, 1)))
        // Day 1 has system rows, so its own measurement is not counted; day 2 has only its own.
        selfMeasuredDao.upsertAll(listOf(SelfMeasuredAppUsage(day1, "a", 50, 1), SelfMeasuredAppUsage(day2, "a", 180, 2)))
        grayscaleDao.upsertAll(listOf(DailyGrayscaleStats(day1, 100), DailyGrayscaleStats(day2, 200), DailyGrayscaleStats(after, 400)))
        val repository = UsageStatsRepository(
            appDao, grayscaleDao, DatabaseModule.provideDailyDeviceStatsDao(database), selfMeasuredDao,
            DatabaseModule.provideDailyWebsiteUsageDao(database)
        )

        val historical = repository.getHistorical(day1, day2)
        // 1080 is 600 + 300 from day1's system rows plus day2's own 180. The 50 measured on day1
        // and the 1000 on after are left out.
        assertEquals(1080L, historical.sumOf { it.totalTimeMs })
        assertEquals(mapOf(day1 to 900L, day2 to 180L), historical.groupBy { it.date }.mapValues { (_, rows) -> rows.sumOf { it.totalTimeMs } })
        // Only day1 and day2 are summed, 100 + 200, and the 400 on after is left out.
        assertEquals(300L, repository.getGrayscaleTimeMs(day1, day2))
    }
}
