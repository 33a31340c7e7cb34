package com.dorvorix.digitaldetox.workers

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.dorvorix.digitaldetox.feature_types.SupportsScheduleFeature
import com.dorvorix.digitaldetox.feature_types.nextTransitionAfter
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.rules.BudgetWindow
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.util.RulesClock
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Wakes the app when the rules change by themselves: a group's or feature's schedule starts or
 * ends, a budget window rolls over, the emergency brake runs out. The app's own timers may be
 * gone by then; [ScheduleBoundaryWorker] applies the change and arms the next one.
 */
object ServiceReliabilityScheduler {
    private const val BOUNDARY_WORK = "scheduleBoundary"

    /** Arms [ScheduleBoundaryWorker] for the next boundary, replacing the one armed before. */
    fun scheduleNextScheduleBoundary(context: Context) {
        val now = RulesClock.now()
        val work = WorkManager.getInstance(context)
        val boundary = nextBoundaryAfter(now)
        if (boundary == null) {
            work.cancelUniqueWork(BOUNDARY_WORK)
            return
        }
        val delayMs = ChronoUnit.MILLIS.between(now, boundary).coerceAtLeast(0L)
        Timber.d("Next schedule boundary at %s", boundary)
        work.enqueueUniqueWork(
            BOUNDARY_WORK,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<ScheduleBoundaryWorker>().setInitialDelay(delayMs, TimeUnit.MILLISECONDS).build()
        )
    }

    /** The next moment after [now] at which what the rules say may change, or null if none. */
    private fun nextBoundaryAfter(now: LocalDateTime): LocalDateTime? = buildList {
        for (group in RuleGroups.enabled()) {
            nextTransitionAfter(group.scheduleRules, now)?.let(::add)
            if (group.hasBudget) add(BudgetWindow.nextChangeAfter(group.scheduleRules, group.budgetPeriod, now))
        }
        FeaturesProvider.featureList
            .filter { it.isActivated && it is SupportsScheduleFeature }
            .forEach { feature -> nextTransitionAfter((feature as SupportsScheduleFeature).scheduleRules, now)?.let(::add) }
        if (EmergencyBrakeFeature.isBraking) add(now.plus(EmergencyBrakeFeature.remainingMs(), ChronoUnit.MILLIS))
    }.minOrNull()
}
