package com.dorvorix.digitaldetox.workers

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

// Temporary, until issue 5: the component lists this module.
@Module
@InstallIn(SingletonComponent::class)
interface ScheduleBoundaryWorker_HiltModule
