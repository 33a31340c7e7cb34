/*
 * Tells Hilt how to build the app-wide Room database and hand out its DAOs, each DAO taken from
 * that one database.
 */
package com.dorvorix.digitaldetox.data

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** Provides the [AppDatabase] and its DAOs. */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    /**
     * Room's file name for the database; changing it opens a new, empty database.
     */
    private const val DATABASE_NAME = "app_database"

    /**
     * Scoped to the singleton component, so the app shares one database and its connections.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, DATABASE_NAME).build()

    /**
     * Unscoped, so each injection asks the database again, but it always asks the one singleton
     * instance.
     */
    @Provides
    fun provideDailyAppUsageDao(database: AppDatabase): DailyAppUsageDao = database.dailyAppUsageDao()

    @Provides
    fun provideDailyDeviceStatsDao(database: AppDatabase): DailyDeviceStatsDao = database.dailyDeviceStatsDao()

    @Provides
    fun provideDailyGrayscaleStatsDao(database: AppDatabase): DailyGrayscaleStatsDao =
        database.dailyGrayscaleStatsDao()

    @Provides
    fun provideDailyWebsiteUsageDao(database: AppDatabase): DailyWebsiteUsageDao = database.dailyWebsiteUsageDao()

    @Provides
    fun provideSelfMeasuredAppUsageDao(database: AppDatabase): SelfMeasuredAppUsageDao =
        database.selfMeasuredAppUsageDao()
}
