package com.dorvorix.digitaldetox.system_integration

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

// Temporary, until issue 5: the component implements this entry point.
@EntryPoint
@InstallIn(SingletonComponent::class)
interface UsageStatsSnapshotEntryPoint
