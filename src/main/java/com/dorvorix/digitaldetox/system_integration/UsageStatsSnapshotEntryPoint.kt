package com.dorvorix.digitaldetox.system_integration

import com.dorvorix.digitaldetox.data.SelfMeasuredAppUsageDao
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * What the accessibility service, which Hilt does not build, takes from the singleton graph: the
 * usage it measured itself, kept by the snapshot worker, so a restart carries on with today's.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface UsageStatsSnapshotEntryPoint {
    fun selfMeasuredAppUsageDao(): SelfMeasuredAppUsageDao
}
