/*
 * Implements AppDatabase for Room. The open delegate creates, drops and validates the five tables,
 * and the invalidation tracker watches the same five. Each DAO is built on first request and
 * reused after that. On opening, Room calls the delegate's hooks; validation compares each table's
 * live shape with the expected one and stops at the first mismatch, with a message naming both. No
 * type converter classes, auto-migration specs or auto-migrations are registered here.
 */
package com.dorvorix.digitaldetox.`data`

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Lazy keeps one DAO per database instance: dailyAppUsageDao returns the same object on every
   * call, and the four DAOs below work the same way.
   */
  private val _dailyAppUsageDao: Lazy<DailyAppUsageDao> = lazy {
    DailyAppUsageDao_Impl(this)
  }

  private val _dailyDeviceStatsDao: Lazy<DailyDeviceStatsDao> = lazy {
    DailyDeviceStatsDao_Impl(this)
  }

  private val _dailyGrayscaleStatsDao: Lazy<DailyGrayscaleStatsDao> = lazy {
    DailyGrayscaleStatsDao_Impl(this)
  }

  private val _selfMeasuredAppUsageDao: Lazy<SelfMeasuredAppUsageDao> = lazy {
    SelfMeasuredAppUsageDao_Impl(this)
  }

  private val _dailyWebsiteUsageDao: Lazy<DailyWebsiteUsageDao> = lazy {
    DailyWebsiteUsageDao_Impl(this)
  }

  /**
   * Room calls this to get the hooks for creating, migrating, opening and validating the database
   * file.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Room checks the version 1 and this identity hash on open; createAllTables also writes the
    // same hash into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "b0799adaa7ec1204a2364fb53b6a50ec", "b0799adaa7ec1204a2364fb53b6a50ec") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The key is the pair (date, packageName), so each app has at most one row per day, and a
        // REPLACE insert overwrites that row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_app_usage` (`date` TEXT NOT NULL, `packageName` TEXT NOT NULL, `totalTimeMs` INTEGER NOT NULL, `launchCount` INTEGER NOT NULL, PRIMARY KEY(`date`, `packageName`))")
        // One row per date, here and in daily_grayscale_stats.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_device_stats` (`date` TEXT NOT NULL, `unlockCount` INTEGER NOT NULL, `scrollBreakCount` INTEGER NOT NULL, `blockCount` INTEGER NOT NULL, PRIMARY KEY(`date`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_grayscale_stats` (`date` TEXT NOT NULL, `grayscaleTimeMs` INTEGER NOT NULL, PRIMARY KEY(`date`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `self_measured_app_usage` (`date` TEXT NOT NULL, `packageName` TEXT NOT NULL, `foregroundMs` INTEGER NOT NULL, `launchCount` INTEGER NOT NULL, PRIMARY KEY(`date`, `packageName`))")
        // This table is keyed by row_id alone. Date and site are plain columns, so nothing in the
        // schema stops two rows from having the same date and site.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_website_usage` (`row_id` TEXT NOT NULL, `date` TEXT NOT NULL, `site` TEXT NOT NULL, `timeMs` INTEGER NOT NULL, `visitCount` INTEGER NOT NULL, PRIMARY KEY(`row_id`))")
        // The master table holds the identity hash that later opens compare against the delegate's
        // hash.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single master row, so running creation again overwrites that
        // row instead of adding a second one.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b0799adaa7ec1204a2364fb53b6a50ec')")
      }

      // Drops only the five entity tables; room_master_table stays.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `daily_app_usage`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_device_stats`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_grayscale_stats`")
        connection.execSQL("DROP TABLE IF EXISTS `self_measured_app_usage`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_website_usage`")
      }

      // Nothing extra runs after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts change tracking on the opened connection, so queries that observe these tables are
      // told about writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes Room's full-text-search sync triggers before migrating; this schema declares no
      // FTS tables of its own.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables in order and returns at the first one whose columns, foreign keys or
      // indices differ from those expected. The result is valid only if all five tables match.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsDailyAppUsage: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The fourth argument is the column's position in the primary key: date is 1 and
        // packageName is 2, matching PRIMARY KEY(date, packageName). A 0 marks a column outside
        // the key.
        _columnsDailyAppUsage.put("date", TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyAppUsage.put("packageName", TableInfo.Column("packageName", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        // True here means NOT NULL, as in the CREATE statement, so a column found to be nullable
        // fails validation.
        _columnsDailyAppUsage.put("totalTimeMs", TableInfo.Column("totalTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyAppUsage.put("launchCount", TableInfo.Column("launchCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Both sets stay empty because the table declares no foreign keys or indices; an index
        // added in the database would make the comparison fail.
        val _foreignKeysDailyAppUsage: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyAppUsage: MutableSet<TableInfo.Index> = mutableSetOf()
        // TableInfo bundles the table name, columns, foreign keys and indices, and equals compares
        // them together, so an extra or missing column also fails.
        val _infoDailyAppUsage: TableInfo = TableInfo("daily_app_usage", _columnsDailyAppUsage, _foreignKeysDailyAppUsage, _indicesDailyAppUsage)
        // Reads the table's actual shape from the open connection.
        val _existingDailyAppUsage: TableInfo = read(connection, "daily_app_usage")
        // On a mismatch, the message gives the table and entity names, then the expected
        // TableInfo, then the one found.
        if (!_infoDailyAppUsage.equals(_existingDailyAppUsage)) {
          return RoomOpenDelegate.ValidationResult(false, """daily_app_usage(com.dorvorix.digitaldetox.data.DailyAppUsage).
              | Expected:
              |""".trimMargin() + _infoDailyAppUsage + """
              |
              | Found:
              |""".trimMargin() + _existingDailyAppUsage)
        }
        // The same check for daily_device_stats, whose key is date alone (position 1).
        val _columnsDailyDeviceStats: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDailyDeviceStats.put("date", TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyDeviceStats.put("unlockCount", TableInfo.Column("unlockCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyDeviceStats.put("scrollBreakCount", TableInfo.Column("scrollBreakCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyDeviceStats.put("blockCount", TableInfo.Column("blockCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyDeviceStats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyDeviceStats: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDailyDeviceStats: TableInfo = TableInfo("daily_device_stats", _columnsDailyDeviceStats, _foreignKeysDailyDeviceStats, _indicesDailyDeviceStats)
        val _existingDailyDeviceStats: TableInfo = read(connection, "daily_device_stats")
        // A failure here also ends validation, so daily_grayscale_stats and the tables after it
        // are not read.
        if (!_infoDailyDeviceStats.equals(_existingDailyDeviceStats)) {
          return RoomOpenDelegate.ValidationResult(false, """daily_device_stats(com.dorvorix.digitaldetox.data.DailyDeviceStats).
              | Expected:
              |""".trimMargin() + _infoDailyDeviceStats + """
              |
              | Found:
              |""".trimMargin() + _existingDailyDeviceStats)
        }
        // daily_grayscale_stats has date as its only key, plus one NOT NULL duration.
        val _columnsDailyGrayscaleStats: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDailyGrayscaleStats.put("date", TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyGrayscaleStats.put("grayscaleTimeMs", TableInfo.Column("grayscaleTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyGrayscaleStats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyGrayscaleStats: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDailyGrayscaleStats: TableInfo = TableInfo("daily_grayscale_stats", _columnsDailyGrayscaleStats, _foreignKeysDailyGrayscaleStats, _indicesDailyGrayscaleStats)
        val _existingDailyGrayscaleStats: TableInfo = read(connection, "daily_grayscale_stats")
        if (!_infoDailyGrayscaleStats.equals(_existingDailyGrayscaleStats)) {
          return RoomOpenDelegate.ValidationResult(false, """daily_grayscale_stats(com.dorvorix.digitaldetox.data.DailyGrayscaleStats).
              | Expected:
              |""".trimMargin() + _infoDailyGrayscaleStats + """
              |
              | Found:
              |""".trimMargin() + _existingDailyGrayscaleStats)
        }
        // self_measured_app_usage repeats the composite key of daily_app_usage, with foregroundMs
        // in place of totalTimeMs.
        val _columnsSelfMeasuredAppUsage: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSelfMeasuredAppUsage.put("date", TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSelfMeasuredAppUsage.put("packageName", TableInfo.Column("packageName", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSelfMeasuredAppUsage.put("foregroundMs", TableInfo.Column("foregroundMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSelfMeasuredAppUsage.put("launchCount", TableInfo.Column("launchCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSelfMeasuredAppUsage: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSelfMeasuredAppUsage: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSelfMeasuredAppUsage: TableInfo = TableInfo("self_measured_app_usage", _columnsSelfMeasuredAppUsage, _foreignKeysSelfMeasuredAppUsage, _indicesSelfMeasuredAppUsage)
        val _existingSelfMeasuredAppUsage: TableInfo = read(connection, "self_measured_app_usage")
        if (!_infoSelfMeasuredAppUsage.equals(_existingSelfMeasuredAppUsage)) {
          return RoomOpenDelegate.ValidationResult(false, """self_measured_app_usage(com.dorvorix.digitaldetox.data.SelfMeasuredAppUsage).
              | Expected:
              |""".trimMargin() + _infoSelfMeasuredAppUsage + """
              |
              | Found:
              |""".trimMargin() + _existingSelfMeasuredAppUsage)
        }
        val _columnsDailyWebsiteUsage: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // row_id holds key position 1, while date gets 0 here, unlike in the other four tables.
        _columnsDailyWebsiteUsage.put("row_id", TableInfo.Column("row_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyWebsiteUsage.put("date", TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyWebsiteUsage.put("site", TableInfo.Column("site", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyWebsiteUsage.put("timeMs", TableInfo.Column("timeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyWebsiteUsage.put("visitCount", TableInfo.Column("visitCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyWebsiteUsage: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyWebsiteUsage: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDailyWebsiteUsage: TableInfo = TableInfo("daily_website_usage", _columnsDailyWebsiteUsage, _foreignKeysDailyWebsiteUsage, _indicesDailyWebsiteUsage)
        val _existingDailyWebsiteUsage: TableInfo = read(connection, "daily_website_usage")
        if (!_infoDailyWebsiteUsage.equals(_existingDailyWebsiteUsage)) {
          return RoomOpenDelegate.ValidationResult(false, """daily_website_usage(com.dorvorix.digitaldetox.data.DailyWebsiteUsage).
              | Expected:
              |""".trimMargin() + _infoDailyWebsiteUsage + """
              |
              | Found:
              |""".trimMargin() + _existingDailyWebsiteUsage)
        }
        // Reached only when all five tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * There are no shadow tables or views, so the tracker follows exactly the five named tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "daily_app_usage", "daily_device_stats", "daily_grayscale_stats", "self_measured_app_usage", "daily_website_usage")
  }

  /**
   * Empties the five tables; false tells Room that no foreign keys are involved.
   */
  public override fun clearAllTables() {
    super.performClear(false, "daily_app_usage", "daily_device_stats", "daily_grayscale_stats", "self_measured_app_usage", "daily_website_usage")
  }

  /**
   * Maps each DAO to the converter classes that must be supplied from outside. Every list is
   * empty, since each DAO creates its own LocalDbTypeConverters.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(DailyAppUsageDao::class, DailyAppUsageDao_Impl.requiredConverters)
    _typeConvertersMap.put(DailyDeviceStatsDao::class, DailyDeviceStatsDao_Impl.requiredConverters)
    _typeConvertersMap.put(DailyGrayscaleStatsDao::class, DailyGrayscaleStatsDao_Impl.requiredConverters)
    _typeConvertersMap.put(SelfMeasuredAppUsageDao::class, SelfMeasuredAppUsageDao_Impl.requiredConverters)
    _typeConvertersMap.put(DailyWebsiteUsageDao::class, DailyWebsiteUsageDao_Impl.requiredConverters)
    return _typeConvertersMap
  }

  /**
   * Empty, because there are no auto-migration specs to provide.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns no automatic migrations.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reading value creates the DAO on the first call; later calls return that same instance.
   */
  public override fun dailyAppUsageDao(): DailyAppUsageDao = _dailyAppUsageDao.value

  public override fun dailyDeviceStatsDao(): DailyDeviceStatsDao = _dailyDeviceStatsDao.value

  public override fun dailyGrayscaleStatsDao(): DailyGrayscaleStatsDao = _dailyGrayscaleStatsDao.value

  public override fun selfMeasuredAppUsageDao(): SelfMeasuredAppUsageDao = _selfMeasuredAppUsageDao.value

  public override fun dailyWebsiteUsageDao(): DailyWebsiteUsageDao = _dailyWebsiteUsageDao.value
}
