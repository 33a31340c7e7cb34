/*
 * Implements SelfMeasuredAppUsageDao over SQLite, with rows keyed by day and package name. Dates
 * pass through one shared LocalDbTypeConverters as ISO text in both directions. Writes use a
 * single INSERT OR REPLACE adapter inside a transaction on a writable connection. Reads bind both
 * ends of the range, step through the matches and rebuild each entity, on a read-only connection
 * without a transaction.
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
public class SelfMeasuredAppUsageDao_Impl(
  __db: RoomDatabase,
) : SelfMeasuredAppUsageDao {
  private val __db: RoomDatabase

  private val __localDbTypeConverters: LocalDbTypeConverters = LocalDbTypeConverters()

  private val __insertAdapterOfSelfMeasuredAppUsage: EntityInsertAdapter<SelfMeasuredAppUsage>
  init {
    this.__db = __db
    // The key is date plus package name, so an existing row for the same app and day is replaced,
    // not added to; a list naming that pair twice keeps its later entry.
    this.__insertAdapterOfSelfMeasuredAppUsage = object : EntityInsertAdapter<SelfMeasuredAppUsage>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `self_measured_app_usage` (`date`,`packageName`,`foregroundMs`,`launchCount`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SelfMeasuredAppUsage) {
        val _tmp: String? = __localDbTypeConverters.fromDate(entity.date)
        if (_tmp == null) {
          statement.bindNull(1)
        } else {
          statement.bindText(1, _tmp)
        }
        statement.bindText(2, entity.packageName)
        statement.bindLong(3, entity.foregroundMs)
        // The Int count is widened to a SQLite integer here and narrowed back with toInt when
        // read, so any value written round-trips unchanged.
        statement.bindLong(4, entity.launchCount.toLong())
      }
    }
  }

  /**
   * All rows go in one transaction, so a failure part way leaves none of the list stored.
   */
  public override suspend fun upsertAll(usages: List<SelfMeasuredAppUsage>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSelfMeasuredAppUsage.insert(_connection, usages)
  }

  public override suspend fun getRange(start: LocalDate, end: LocalDate): List<SelfMeasuredAppUsage> {
    val _sql: String = "SELECT * FROM self_measured_app_usage WHERE date BETWEEN ? AND ?"
    // A start later than end matches nothing and returns an empty list; ISO date text sorts in
    // calendar order, so BETWEEN compares the days correctly.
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
        // Looking the columns up by name keeps the reads right whatever order SELECT * yields; a
        // missing column throws.
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfForegroundMs: Int = getColumnIndexOrThrow(_stmt, "foregroundMs")
        val _columnIndexOfLaunchCount: Int = getColumnIndexOrThrow(_stmt, "launchCount")
        val _result: MutableList<SelfMeasuredAppUsage> = mutableListOf()
        while (_stmt.step()) {
          val _item: SelfMeasuredAppUsage
          val _tmpDate: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDate)
          }
          // A NULL date fails the whole query with IllegalStateException rather than skipping the
          // row, and malformed text fails in LocalDate.parse.
          val _tmp_3: LocalDate? = __localDbTypeConverters.toDate(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_3
          }
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpForegroundMs: Long
          _tmpForegroundMs = _stmt.getLong(_columnIndexOfForegroundMs)
          val _tmpLaunchCount: Int
          _tmpLaunchCount = _stmt.getLong(_columnIndexOfLaunchCount).toInt()
          _item = SelfMeasuredAppUsage(_tmpDate,_tmpPackageName,_tmpForegroundMs,_tmpLaunchCount)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally so a failed bind or parse still releases the statement.
        _stmt.close()
      }
    }
  }

  /**
   * Empty because the converter is created in this class rather than supplied by the database.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
