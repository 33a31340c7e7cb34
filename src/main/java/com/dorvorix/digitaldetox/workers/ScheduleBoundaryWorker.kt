package com.dorvorix.digitaldetox.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs at a schedule boundary: releases a brake that ran out, starts and stops what the
 * schedules say, and arms the next boundary.
 */
@HiltWorker
class ScheduleBoundaryWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // The features show and hide windows, which only the main thread may do.
        withContext(Dispatchers.Main) {
            EmergencyBrakeFeature.settle(applicationContext)
            FeaturesProvider.applyScheduleTransitions()
            ServiceReliabilityScheduler.scheduleNextScheduleBoundary(applicationContext)
        }
        return Result.success()
    }
}
