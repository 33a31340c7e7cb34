package com.dorvorix.digitaldetox.workers

import android.content.Context

// Temporary, until issue 5.
object ServiceReliabilityScheduler {
    fun scheduleNextScheduleBoundary(context: Context) {}
}
