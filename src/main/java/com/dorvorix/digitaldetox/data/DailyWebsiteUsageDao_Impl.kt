/*
 * Stores and reads per-day, per-site usage rows in the daily_website_usage table through Room.
 * Writes go through one insert adapter built at construction. Reads prepare SQL, bind LocalDate
 * arguments after turning them into text with the shared LocalDbTypeConverters instance, and map
 * each result row back into a DailyWebsiteUsage. Every method runs its work inside
 * performSuspending: queries pass read-only without a transaction, and inserts and deletes pass
 * writable inside a transaction. Each prepared statement is closed in a finally block, so it is
 * released even when binding or mapping throws.
 */
package com.dorvorix.digitaldetox.`data`

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.LocalDate
import kotlin.reflect.KClass

@Suppress("USELESS_CAST")
public class DailyWebsiteUsageDao_Impl(
  __db: RoomDatabase,
) : DailyWebsiteUsageDao {
  private val __db: RoomDatabase

  /**
   * One converter instance serves every bind and read in this DAO. It is built here rather than
   * supplied from outside, which matches requiredConverters being empty.
   */
  private val __localDbTypeConverters: LocalDbTypeConverters = LocalDbTypeConverters()

  /**
   * Built once in init and reused by every upsertAll call, so its SQL and bind logic are set up a
   * single time.
   */
  private val __insertAdapterOfDailyWebsiteUsage: EntityInsertAdapter<DailyWebsiteUsage>
  init {
    this.__db = __db
    this.__insertAdapterOfDailyWebsiteUsage = object : EntityInsertAdapter<DailyWebsiteUsage>() {
      // OR REPLACE means a row that clashes with an existing row on a unique key replaces it
      // instead of failing. Saving the same rows again therefore overwrites them.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `daily_website_usage` (`row_id`,`date`,`site`,`timeMs`,`visitCount`) VALUES (?,?,?,?,?)"

      // The bind indices 1 to 5 must follow the column order in the INSERT text above. Reordering
      // one without the other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: DailyWebsiteUsage) {
        statement.bindText(1, entity.rowId)
        // A date that converts to null is stored as SQL NULL. Every read method here throws when
        // it meets such a row.
        val _tmpDate: String? = __localDbTypeConverters.fromDate(entity.date)
        if (_tmpDate == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpDate)
        }
        statement.bindText(3, entity.site)
        statement.bindLong(4, entity.timeMs)
        // visitCount is widened to Long for storage. Reads narrow it back with toInt.
        statement.bindLong(5, entity.visitCount.toLong())
      }
    }
  }

  /**
   * All rows go in one write transaction. An empty list inserts nothing, and a failure on any row
   * throws out of the transaction.
   */
  public override suspend fun upsertAll(usages: List<DailyWebsiteUsage>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDailyWebsiteUsage.insert(_connection, usages)
  }

  public override suspend fun getRange(start: LocalDate, end: LocalDate): List<DailyWebsiteUsage> {
    // BETWEEN includes both ends. It compares the converted date text, so it follows calendar
    // order only as far as fromDate's text sorts in date order. A null bound matches no rows. Rows
    // come by date, and within a day the longest time first.
    val _sql: String = "SELECT * FROM daily_website_usage WHERE date BETWEEN ? AND ? ORDER BY date, timeMs DESC"
    // The first flag marks the work as read-only and the second asks for no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmpStart: String? = __localDbTypeConverters.fromDate(start)
        if (_tmpStart == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpStart)
        }
        _argIndex = 2
        val _tmpEnd: String? = __localDbTypeConverters.fromDate(end)
        if (_tmpEnd == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpEnd)
        }
        // Column positions are looked up by name once, before the loop, because SELECT * gives
        // whatever column order the table has. A missing column throws before any row is read.
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "row_id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfSite: Int = getColumnIndexOrThrow(_stmt, "site")
        val _columnIndexOfTimeMs: Int = getColumnIndexOrThrow(_stmt, "timeMs")
        val _columnIndexOfVisitCount: Int = getColumnIndexOrThrow(_stmt, "visitCount")
        val _result: MutableList<DailyWebsiteUsage> = mutableListOf()
        // step advances one row per call and returns false after the last row, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: DailyWebsiteUsage
          val _tmpRowId: String
          _tmpRowId = _stmt.getText(_columnIndexOfRowId)
          val _tmpDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          // A NULL date, or text that toDate turns into null, aborts the whole query with an
          // IllegalStateException. No partial list is returned.
          val _tmp_1: LocalDate? = __localDbTypeConverters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_1
          }
          val _tmpSite: String
          _tmpSite = _stmt.getText(_columnIndexOfSite)
          val _tmpTimeMs: Long
          _tmpTimeMs = _stmt.getLong(_columnIndexOfTimeMs)
          val _tmpVisitCount: Int
          // Stored values outside the Int range are truncated by toInt rather than rejected.
          _tmpVisitCount = _stmt.getLong(_columnIndexOfVisitCount).toInt()
          _item = DailyWebsiteUsage(_tmpRowId,_tmpDate,_tmpSite,_tmpTimeMs,_tmpVisitCount)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing here runs whether the loop finished or error() threw.
        _stmt.close()
      }
    }
  }

  public override suspend fun getForDate(date: LocalDate): List<DailyWebsiteUsage> {
    // This is an exact text match on the converted date. A null date matches nothing, because `=
    // NULL` is never true. The longest time comes first.
    val _sql: String = "SELECT * FROM daily_website_usage WHERE date = ? ORDER BY timeMs DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmpDate: String? = __localDbTypeConverters.fromDate(date)
        if (_tmpDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpDate)
        }
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "row_id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfSite: Int = getColumnIndexOrThrow(_stmt, "site")
        val _columnIndexOfTimeMs: Int = getColumnIndexOrThrow(_stmt, "timeMs")
        val _columnIndexOfVisitCount: Int = getColumnIndexOrThrow(_stmt, "visitCount")
        val _result: MutableList<DailyWebsiteUsage> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyWebsiteUsage
          val _tmpRowId: String
          _tmpRowId = _stmt.getText(_columnIndexOfRowId)
          val _tmpDate_1: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          // As in getRange, one row with an unusable date fails the entire call.
          val _tmp_1: LocalDate? = __localDbTypeConverters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate_1 = _tmp_1
          }
          val _tmpSite: String
          _tmpSite = _stmt.getText(_columnIndexOfSite)
          val _tmpTimeMs: Long
          _tmpTimeMs = _stmt.getLong(_columnIndexOfTimeMs)
          val _tmpVisitCount: Int
          _tmpVisitCount = _stmt.getLong(_columnIndexOfVisitCount).toInt()
          _item = DailyWebsiteUsage(_tmpRowId,_tmpDate_1,_tmpSite,_tmpTimeMs,_tmpVisitCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both date bounds are inclusive. For example, a start on the 1st and an end on the 3rd return
   * that site's rows for the 1st, 2nd and 3rd. The site must match exactly as stored.
   */
  public override suspend fun getForSiteInRange(
    site: String,
    start: LocalDate,
    end: LocalDate,
  ): List<DailyWebsiteUsage> {
    // Only date is ordered, so rows for one site that share a date come back in no set order.
    val _sql: String = "SELECT * FROM daily_website_usage WHERE site = ? AND date BETWEEN ? AND ? ORDER BY date ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The site takes placeholder 1 and the two dates take 2 and 3, matching the order of the ?
        // marks in the SQL.
        _stmt.bindText(_argIndex, site)
        _argIndex = 2
        val _tmpStart: String? = __localDbTypeConverters.fromDate(start)
        if (_tmpStart == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpStart)
        }
        _argIndex = 3
        val _tmpEnd: String? = __localDbTypeConverters.fromDate(end)
        if (_tmpEnd == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpEnd)
        }
        val _columnIndexOfRowId: Int = getColumnIndexOrThrow(_stmt, "row_id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfSite: Int = getColumnIndexOrThrow(_stmt, "site")
        val _columnIndexOfTimeMs: Int = getColumnIndexOrThrow(_stmt, "timeMs")
        val _columnIndexOfVisitCount: Int = getColumnIndexOrThrow(_stmt, "visitCount")
        val _result: MutableList<DailyWebsiteUsage> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyWebsiteUsage
          val _tmpRowId: String
          _tmpRowId = _stmt.getText(_columnIndexOfRowId)
          val _tmpDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          val _tmp_1: LocalDate? = __localDbTypeConverters.toDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_1
          }
          val _tmpSite: String
          _tmpSite = _stmt.getText(_columnIndexOfSite)
          val _tmpTimeMs: Long
          _tmpTimeMs = _stmt.getLong(_columnIndexOfTimeMs)
          val _tmpVisitCount: Int
          _tmpVisitCount = _stmt.getLong(_columnIndexOfVisitCount).toInt()
          _item = DailyWebsiteUsage(_tmpRowId,_tmpDate,_tmpSite,_tmpTimeMs,_tmpVisitCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The comparison is strict, so rows dated on the cutoff stay. For example, a cutoff of the 10th
   * keeps the 10th and removes the 9th and earlier. A null cutoff compares as NULL and deletes
   * nothing. The comparison is on converted text, like the range queries.
   */
  public override suspend fun deleteOlderThan(cutoff: LocalDate): Int {
    val _sql: String = "DELETE FROM daily_website_usage WHERE date < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmpCutoff: String? = __localDbTypeConverters.fromDate(cutoff)
        if (_tmpCutoff == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpCutoff)
        }
        // A DELETE returns no rows, so one step runs the whole statement.
        _stmt.step()
        // This reads the connection's changed-row count, so it must come right after the step and
        // before any other statement on this connection. Otherwise it would report that other
        // statement's count.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in a write transaction and, unlike deleteOlderThan, does not report how many
   * were removed.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM daily_website_usage"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empty because the only converter this DAO uses is created in the class itself.
   */
  public companion object {
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
