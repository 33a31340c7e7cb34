package com.dorvorix.digitaldetox.rules

import android.os.Handler
import android.os.Looper
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.system_integration.ScreenTimeSurfaces
import com.dorvorix.digitaldetox.util.RulesClock
import timber.log.Timber
import java.time.LocalDateTime

/**
 * Screen-time budgets: how long the apps of a [RuleGroup] have been in the
 * foreground within a [BudgetPeriod] window - the persisted total plus the
 * running session, which is checkpointed into the total periodically.
 */
object GroupBudgets {

    /**
     * One per group id; usedMs and windowKey go through DataStoreProperty, while sessionSinceMs
     * lives only in this object.
     */
    private class State(id: String) {
        /** Screen time within the window [windowKey], last checkpointed total. */
        var usedMs: Long by DataStoreProperty(longPreferencesKey("${id}_usedUpScreenTime"), 0L)

        /** Window [usedMs] was measured for, see [BudgetWindow.startOf]. */
        var windowKey: String by DataStoreProperty(stringPreferencesKey("${id}_budgetWindow"), "")

        /** Current foreground session beyond [usedMs]; 0: not in the foreground. */
        var sessionSinceMs: Long = 0L
    }

    /**
     * All scheduled checks and checkpoints run on the main looper.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private var checkpointPending = false
    private val states = hashMapOf<String, State>()
    private fun stateOf(group: RuleGroup) = states.getOrPut(group.id) { State(group.id) }

    /**
     * While sessions run, their time is folded into usedMs at least every two minutes.
     */
    private const val CHECKPOINT_MS = 120_000L

    /** Screen time used in the current window, including the running session. */
    @Synchronized
    fun usedMs(group: RuleGroup, nowMs: Long = RulesClock.nowMs()): Long {
        val state = stateOf(group)
        rollWindow(group, state, nowMs)
        // A sessionSinceMs of 0 means no session is running; a clock that went back yields 0
        // rather than a negative time.
        val currentSession = (nowMs - state.sessionSinceMs).takeIf { state.sessionSinceMs > 0L }?.coerceAtLeast(0L) ?: 0L
        return state.usedMs + currentSession
    }

    /** Room left in the window; null without a budget. */
    fun leftMs(group: RuleGroup, nowMs: Long = RulesClock.nowMs()): Long? =
        if (group.hasBudget) (group.budgetMs - usedMs(group, nowMs)).coerceAtLeast(0L) else null

    /** Is the budget used up in the current window? */
    fun isExhausted(group: RuleGroup, nowMs: Long = RulesClock.nowMs()): Boolean = group.hasBudget && usedMs(group, nowMs) >= group.budgetMs

    /** Has the grayscale brake tripped within the current window? */
    fun isGrayReached(group: RuleGroup, nowMs: Long = RulesClock.nowMs()): Boolean = group.grays && (group.graysFromStart || usedMs(group, nowMs) >= group.grayAfterMs)

    /**
     * How long the apps have been gray in the current window. With
     * [RuleGroup.graysFromStart] since the beginning of the window, otherwise
     * only after [RuleGroup.grayAfterMs].
     */
    fun grayMs(group: RuleGroup, nowMs: Long = RulesClock.nowMs()): Long = when {
        !group.grays -> 0L
        // Gray from the start means all used time counts as gray.
        group.graysFromStart -> usedMs(group, nowMs)
        else -> (usedMs(group, nowMs) - group.grayAfterMs).coerceAtLeast(0L)
    }

    /**
     * The covering groups re-thought from the foreground app: budgets no
     * longer covering it stop counting, newly covering ones start.
     */
    @Synchronized
    fun onForeground(covering: Collection<RuleGroup>, nowMs: Long = RulesClock.nowMs()) {
        val budgeted = covering.filter { it.hasBudget }
        val stillRunning = budgeted.map { it.id }.toSet()
        // Groups no longer covering the app stop counting; this loop never adds to states.
        for ((id, state) in states) if (id !in stillRunning) endSession(id, state, nowMs)
        for (group in budgeted) {
            val state = stateOf(group)
            rollWindow(group, state, nowMs)
            // An already running session keeps its start, so repeated calls don't restart it.
            if (state.sessionSinceMs == 0L) state.sessionSinceMs = nowMs
        }
        armThresholdCheck(covering, nowMs)
        // The flag keeps at most one checkpoint posted.
        if (budgeted.isNotEmpty() && !checkpointPending) {
            checkpointPending = true
            mainHandler.postDelayed(checkpoint, CHECKPOINT_MS)
        }
    }

    /** Ends all running sessions. */
    @Synchronized
    fun stopAll(nowMs: Long = RulesClock.nowMs()) {
        for ((id, state) in states) endSession(id, state, nowMs)
        mainHandler.removeCallbacks(thresholdCheck)
        mainHandler.removeCallbacks(checkpoint)
        // Cleared so the next onForeground posts a checkpoint again.
        checkpointPending = false
    }

    /** Removes a deleted group from the state map. */
    @Synchronized
    fun forget(id: String) {
        // A running session of this group is dropped without being folded into its total.
        states.remove(id)
    }

    private fun endSession(id: String, state: State, nowMs: Long) {
        // Calling this on an ended session does nothing.
        if (state.sessionSinceMs == 0L) return
        foldSession(id, state, nowMs)
        state.sessionSinceMs = 0L
    }

    /** Adds the time since [State.sessionSinceMs] to [State.usedMs] - the session continues. */
    private fun foldSession(id: String, state: State, nowMs: Long) {
        // Bring the window up to date first.
        RuleGroups.get(id)?.let { rollWindow(it, state, nowMs) }
        state.usedMs += (nowMs - state.sessionSinceMs).coerceAtLeast(0L)
        // Restarting the session here keeps the same time from being added twice.
        state.sessionSinceMs = nowMs
    }

    /** Folds all running sessions into their totals; true if any was running. */
    @Synchronized
    private fun checkpointSessions(nowMs: Long = RulesClock.nowMs()): Boolean {
        var any = false
        for ((id, state) in states) if (state.sessionSinceMs != 0L) {
            foldSession(id, state, nowMs)
            any = true
        }
        // Re-posts itself while any session runs; the chain stops once none is running.
        if (any && !checkpointPending) {
            checkpointPending = true
            mainHandler.postDelayed(checkpoint, CHECKPOINT_MS)
        }
        return any
    }

    /**
     * Resets [State] at the beginning of a new window. A running session then
     * counts from the window start at the earliest.
     */
    private fun rollWindow(group: RuleGroup, state: State, nowMs: Long) {
        val now = RulesClock.localAt(nowMs)
        val windowStart = BudgetWindow.startOf(group.scheduleRules, group.budgetPeriod, now)
        val key = windowKeyOf(windowStart, group.budgetPeriod)
        // A new window resets the total; only the part of a running session after the window start
        // counts toward it.
        if (key != state.windowKey) {
            state.usedMs = 0L
            state.windowKey = key
            if (state.sessionSinceMs > 0L) state.sessionSinceMs = maxOf(state.sessionSinceMs, RulesClock.epochMsOf(windowStart))
        }
    }

    /**
     * For example, "DAY:2024-01-01T00:00".
     */
    private fun windowKeyOf(start: LocalDateTime, period: BudgetPeriod) = period.toString() + ':' + start.toString()

    /**
     * Schedules a re-evaluation shortly after the next budget or grayscale
     * threshold of the covering groups is crossed.
     */
    private fun armThresholdCheck(covering: Collection<RuleGroup>, nowMs: Long) {
        // Only the nearest threshold is ever pending.
        mainHandler.removeCallbacks(thresholdCheck)
        val budgeted = covering.filter { it.hasBudget }
        val thresholds = budgeted.flatMap { group ->
            val used = usedMs(group, nowMs)
            // Thresholds already reached are skipped; with a 60 min budget and 45 min used, the
            // wait is 15 min.
            listOfNotNull(group.budgetMs.takeIf { it > used }, group.grayAfterMs.takeIf { group.grays && !group.graysFromStart && it > used })
                .map { it - used }
        }
        // The margin makes the re-evaluation run once the threshold has been crossed.
        thresholds.minOrNull()?.let { waitMs -> mainHandler.postDelayed(thresholdCheck, waitMs + PAST_THRESHOLD_MS) }
    }

    private const val PAST_THRESHOLD_MS = 250L

    private val thresholdCheck = Runnable {
        // A failure is logged instead of escaping the main-looper callback.
        runCatching {
            Rules.reevaluateForeground()
            ScreenTimeSurfaces.invalidate(DetoxDroidApplication.appContext)
        }.onFailure { Timber.e(it, "Could not apply a budget that ran out") }
    }

    private val checkpoint = Runnable {
        // Cleared first so that checkpointSessions can post the next checkpoint.
        checkpointPending = false
        if (checkpointSessions()) runCatching { ScreenTimeSurfaces.requestRefresh(DetoxDroidApplication.appContext) }
            .onFailure { Timber.w(it, "Could not refresh what is left of the budgets") }
    }
}
