/*
 * Implements DailyGrayscaleStatsDao over SQLite, turning dates into ISO text and back through one
 * shared LocalDbTypeConverters. Writes go through a single INSERT OR REPLACE adapter and run in a
 * transaction on a writable connection. Reads bind both range ends, step through the result and
 * rebuild each row, on a read-only connection without a transaction.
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
public class DailyGrayscaleStatsDao_Impl(
  __db: RoomDatabase,
) : DailyGrayscaleStatsDao {
  private val __db: RoomDatabase

  private val __localDbTypeConverters: LocalDbTypeConverters = LocalDbTypeConverters()

  private val __insertAdapterOfDailyGrayscaleStats: EntityInsertAdapter<DailyGrayscaleStats>
  init {
    this.__db = __db
    // With OR REPLACE, a row whose date already exists overwrites the stored one, so a list
    // holding the same day twice keeps its later entry.
    this.__insertAdapterOfDailyGrayscaleStats = object : EntityInsertAdapter<DailyGrayscaleStats>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `daily_grayscale_stats` (`date`,`grayscaleTimeMs`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DailyGrayscaleStats) {
        val _tmp: String? = __localDbTypeConverters.fromDate(entity.date)
        if (_tmp == null) {
          statement.bindNull(1)
        } else {
          statement.bindText(1, _tmp)
        }
        statement.bindLong(2, entity.grayscaleTimeMs)
      }
    }
  }

  /**
   * The whole list goes in one transaction, so a failure part way leaves none of it written.
   */
  public override suspend fun upsertAll(stats: List<DailyGrayscaleStats>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDailyGrayscaleStats.insert(_connection, stats)
  }

  public override suspend fun getRange(start: LocalDate, end: LocalDate): List<DailyGrayscaleStats> {
    val _sql: String = "SELECT * FROM daily_grayscale_stats WHERE date BETWEEN ? AND ?"
    // A start later than end matches nothing and yields an empty list; the ISO text compares in
    // calendar order.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
        // Columns are found by name, so the order SELECT * returns them in does not matter; a
        // missing column throws.
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfGrayscaleTimeMs: Int = getColumnIndexOrThrow(_stmt, "grayscaleTimeMs")
        val _result: MutableList<DailyGrayscaleStats> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyGrayscaleStats
          val _tmpDate: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDate)
          }
          // A NULL date fails the whole read with IllegalStateException rather than skipping the
          // row.
          val _tmp_3: LocalDate? = __localDbTypeConverters.toDate(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_3
          }
          val _tmpGrayscaleTimeMs: Long
          _tmpGrayscaleTimeMs = _stmt.getLong(_columnIndexOfGrayscaleTimeMs)
          _item = DailyGrayscaleStats(_tmpDate,_tmpGrayscaleTimeMs)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally so a bind or parse failure still releases the statement.
        _stmt.close()
      }
    }
  }

  /**
   * Empty because the converter is created here directly rather than supplied by the database.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
