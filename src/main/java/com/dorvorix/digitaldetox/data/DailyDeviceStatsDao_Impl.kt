/*
 * Implements DailyDeviceStatsDao on Room in the same shape as the app usage DAO, but keyed by date
 * alone. An upsert replaces the whole row for that day, so each call must carry all three counts
 * for the day, not only the one that changed. Range reads turn each row's date back into a
 * LocalDate through LocalDbTypeConverters and read the three counts from stored integers.
 */
package com.dorvorix.digitaldetox.`data`

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.LocalDate
import kotlin.reflect.KClass

@Suppress("USELESS_CAST")
public class DailyDeviceStatsDao_Impl(
  __db: RoomDatabase,
) : DailyDeviceStatsDao {
  private val __db: RoomDatabase

  /**
   * This DAO's own converter instance, used for the date both when binding and when reading.
   */
  private val __localDbTypeConverters: LocalDbTypeConverters = LocalDbTypeConverters()

  private val __insertAdapterOfDailyDeviceStats: EntityInsertAdapter<DailyDeviceStats>
  init {
    this.__db = __db
    this.__insertAdapterOfDailyDeviceStats = object : EntityInsertAdapter<DailyDeviceStats>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `daily_device_stats` (`date`,`unlockCount`,`scrollBreakCount`,`blockCount`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DailyDeviceStats) {
        // Binds the date as the key; INSERT OR REPLACE deletes any existing row for that date and
        // writes this one in its place.
        val _tmp: String? = __localDbTypeConverters.fromDate(entity.date)
        if (_tmp == null) {
          statement.bindNull(1)
        } else {
          statement.bindText(1, _tmp)
        }
        // Counts are stored as INTEGER through Long; reading narrows them back with toInt.
        statement.bindLong(2, entity.unlockCount.toLong())
        statement.bindLong(3, entity.scrollBreakCount.toLong())
        statement.bindLong(4, entity.blockCount.toLong())
      }
    }
  }

  /**
   * A write transaction: if any row in the list fails, none of the rows is kept.
   */
  public override suspend fun upsertAll(stats: List<DailyDeviceStats>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDailyDeviceStats.insert(_connection, stats)
  }

  /**
   * Rows come back in whatever order SQLite yields them, since the query has no ORDER BY; callers
   * that need the days in order must sort them.
   */
  public override suspend fun getRange(start: LocalDate, end: LocalDate): List<DailyDeviceStats> {
    val _sql: String = "SELECT * FROM daily_device_stats WHERE date BETWEEN ? AND ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are numbered from 1: start fills the first ? and end the second.
        var _argIndex: Int = 1
        val _tmp: String? = __localDbTypeConverters.fromDate(start)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        _argIndex = 2
        val _tmp_1: String? = __localDbTypeConverters.fromDate(end)
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp_1)
        }
        // Looked up once by name; a missing column throws before any row is read.
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfUnlockCount: Int = getColumnIndexOrThrow(_stmt, "unlockCount")
        val _columnIndexOfScrollBreakCount: Int = getColumnIndexOrThrow(_stmt, "scrollBreakCount")
        val _columnIndexOfBlockCount: Int = getColumnIndexOrThrow(_stmt, "blockCount")
        val _result: MutableList<DailyDeviceStats> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyDeviceStats
          val _tmpDate: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDate)
          }
          val _tmp_3: LocalDate? = __localDbTypeConverters.toDate(_tmp_2)
          // Stops the read with an IllegalStateException when the converter returns null for a
          // stored date.
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_3
          }
          val _tmpUnlockCount: Int
          // A stored value beyond Int's range would keep only its low 32 bits after toInt.
          _tmpUnlockCount = _stmt.getLong(_columnIndexOfUnlockCount).toInt()
          val _tmpScrollBreakCount: Int
          _tmpScrollBreakCount = _stmt.getLong(_columnIndexOfScrollBreakCount).toInt()
          val _tmpBlockCount: Int
          _tmpBlockCount = _stmt.getLong(_columnIndexOfBlockCount).toInt()
          _item = DailyDeviceStats(_tmpDate,_tmpUnlockCount,_tmpScrollBreakCount,_tmpBlockCount)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally, so the prepared statement is released on errors too.
        _stmt.close()
      }
    }
  }

  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
