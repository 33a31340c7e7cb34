package com.dorvorix.digitaldetox.data

import androidx.room.TypeConverter
import java.time.LocalDate

/**
 * Stores dates as ISO text (yyyy-MM-dd), which sorts in calendar order, so the queries can
 * compare dates with `<` and BETWEEN.
 */
class LocalDbTypeConverters {
    @TypeConverter
    fun fromDate(date: LocalDate?): String? = date?.toString()

    @TypeConverter
    fun toDate(value: String?): LocalDate? = value?.let(LocalDate::parse)
}
