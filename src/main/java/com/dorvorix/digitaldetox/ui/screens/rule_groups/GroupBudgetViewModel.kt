package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.core.os.bundleOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dorvorix.digitaldetox.data.repository.UsageStatsRepository
import com.dorvorix.digitaldetox.rules.BudgetPeriod
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.ui.screens.usage_stats.UsageStatsSettings
import com.dorvorix.digitaldetox.websites.Websites
import dev.olshevski.navigation.reimagined.hilt.hiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class GroupBudgetViewModel @Inject constructor(
    application: Application,
    savedStateHandle: SavedStateHandle,
    private val repository: UsageStatsRepository
) : AndroidViewModel(application) {

    /** The id of the group the budget tab is editing. */
    val groupId: String = savedStateHandle["groupId"]!!

    /** The period the budget would count against. */
    private val _period = MutableStateFlow(group?.budgetPeriod ?: BudgetPeriod.DAY)
    val period: StateFlow<BudgetPeriod> = _period

    /** The allowed time in minutes; 0 means no budget is being set. */
    private val _minutes = MutableStateFlow(
        group
            ?.takeIf { it.hasBudget }
            ?.let { TimeUnit.MILLISECONDS.toMinutes(it.budgetMs).toInt() } ?: 0
    )
    val minutes: StateFlow<Int> = _minutes

    /** Usage per day for the last [DAYS] days; null while loading. */
    private val _lastDays = MutableStateFlow<List<DayUsage>?>(null)
    val lastDays: StateFlow<List<DayUsage>?> = _lastDays

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // A failed read is logged and becomes an empty list, so null keeps meaning "still
            // loading".
            _lastDays.value = runCatching { readLastDays() }
                .onFailure { Timber.w(it, "Could not read the group's last days") }
                .getOrDefault(emptyList())
        }
    }

    val group: RuleGroup?
        get() = RuleGroups[groupId]

    /**
     * Reads the group's combined usage per day for the last [DAYS] days,
     * the website part counted only when the user counts websites and the
     * group's exceptions include websites.
     */
    private suspend fun readLastDays(): List<DayUsage> {
        val group = this.group ?: return emptyList()
        val today = LocalDate.now()
        // DAYS - 1 keeps today inside the range: with 7 days, that is today and the six days
        // before it.
        val firstDay = today.minusDays((DAYS - 1).toLong())

        val appPackages = Websites.appsOf(group.appExceptions)
        val perDay = HashMap<LocalDate, Long>()

        repository.getHistorical(firstDay, today)
            .filter { it.packageName in appPackages }
            .forEach { perDay.merge(it.date, it.totalTimeMs, Long::plus) }

        if (UsageStatsSettings.countWebsites &&
            Websites.websitesOf(group.appExceptions).isNotEmpty()
        ) {
            repository.getWebsiteUsage(firstDay, today)
                .filter { Websites.covers(group, it.site) }
                .forEach { perDay.merge(it.date, it.timeMs, Long::plus) }
        }

        // Days with no recorded usage get 0, so the list always has DAYS entries, oldest first.
        return (0 until DAYS).map { offset ->
            val day = firstDay.plusDays(offset.toLong())
            DayUsage(day, perDay[day] ?: 0L)
        }
    }

    /**
     * Sets the period the budget would count against.
     */
    fun setPeriod(period: BudgetPeriod) {
        _period.value = period
    }

    /**
     * Sets the whole number of minutes the budget allows; 0 removes the
     * budget. The value is only recorded when a save happens.
     */
    fun setMinutes(minutes: Int) {
        // The range is 0 to 1440, one full day in minutes.
        _minutes.value = minutes.coerceIn(0, 24 * 60)
    }

    /**
     * Steps the minutes by [direction] times [STEP_MINUTES]. Stepping up
     * from "no budget" starts at exactly one step; the result never drops
     * below zero.
     */
    fun step(direction: Int) {
        val current = _minutes.value
        // Stepping up from 0 gives exactly one step (5), not 0 + 5 from a lower start. From 7 it
        // gives 12; stepping down from 3 gives -2, which is coerced to 0.
        val stepped = if (current == 0 && direction > 0) {
            STEP_MINUTES
        } else {
            current + direction * STEP_MINUTES
        }
        setMinutes(stepped.coerceAtLeast(0))
    }

    /**
     * Saves the entered period and minutes onto the group. 0 minutes stores
     * "no budget" (-1). A group that turns gray only once its budget is used
     * up keeps its gray point at the new budget.
     */
    fun save() {
        val group = this.group ?: return
        // Read before budgetMs is overwritten, because the test compares the gray point with the
        // old budget.
        val wasTakeBackGray = group.grays && !group.graysFromStart &&
            group.grayAfterMs >= group.budgetMs
        // For example, 30 minutes is stored as 1_800_000 ms.
        group.budgetMs = if (_minutes.value > 0) {
            TimeUnit.MINUTES.toMillis(_minutes.value.toLong())
        } else {
            -1L
        }
        group.budgetPeriod = _period.value
        if (wasTakeBackGray && group.hasBudget) {
            group.grayAfterMs = group.budgetMs
        }
        RuleGroups.onChanged()
    }

    companion object {

        /** The quick-set budgets the UI offers, in minutes. */
        val Presets: List<Int> = listOf(15, 30, 60, 120)

        /** The quick-set budgets for [period], in minutes; an hour's budget stays within the hour. */
        fun presets(period: BudgetPeriod): List<Int> = when (period) {
            BudgetPeriod.DAY -> Presets
            BudgetPeriod.HOUR -> listOf(5, 10, 15, 30)
        }

        /** The step arrows move the budget by, in minutes. */
        const val STEP_MINUTES: Int = 5

        /** How many days of usage the trend shows. */
        const val DAYS: Int = 7

        @Composable
        fun withGroupId(groupId: String): GroupBudgetViewModel {
            // The key must match the "groupId" key the constructor reads.
            return hiltViewModel(
                defaultArguments = bundleOf("groupId" to groupId)
            )
        }
    }
}
