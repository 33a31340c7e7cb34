package com.dorvorix.digitaldetox.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDate

/**
 * Represents aggregated website usage data for a specific date and site.
 * Tracks the total time spent and visit count for each site per day.
 */
@Entity(tableName = "daily_website_usage")
data class DailyWebsiteUsage(
    @PrimaryKey
    @ColumnInfo(name = "row_id")
    val rowId: String, // Format: "yyyy-MM-dd_site"

    val date: LocalDate,
    val site: String, // Website domain
    val timeMs: Long, // Total time spent in milliseconds
    val visitCount: Int // Number of visits
) {
    companion object {
        /** Creates a row ID from date and site. */
        fun createRowId(date: LocalDate, site: String): String {
            // LocalDate prints as ISO yyyy-MM-dd, so each date and site pair maps to one key, and
            // REPLACE upserts overwrite that day's row.
            return "${date}_$site"
        }
    }
}
