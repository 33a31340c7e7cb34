package com.dorvorix.digitaldetox.system_integration

import android.app.AppOpsManager
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import com.dorvorix.digitaldetox.util.UsageAccessUtil
import com.dorvorix.digitaldetox.widgets.minimal_launcher.MinimalLauncherWidgetProvider
import com.dorvorix.digitaldetox.widgets.onLocaleOrDensityChanged
import com.dorvorix.digitaldetox.widgets.today.TodayWidgetProvider
import java.time.LocalDate
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Keeps one reading of today's screen time that the widget, the foreground
 * notification and other callers draw from, and decides when it is refreshed.
 *
 * A refresh is asked for when
 *
 *  - the foreground app changes
 *  - the screen is unlocked
 *  - the screen is turned off
 *  - usage access changes
 *  - the date, time or time zone is changed
 *
 * Requests are coalesced, so a burst of events is one read.
 */
object ScreenTimeSurfaces {
    private const val CHANGE_SETTLE_MS = 300L
    private const val MIN_INTERVAL_MS = 60_000L
    private const val SCREEN_OFF_SETTLE_MS = 2_000L
    private const val SWITCH_SETTLE_MS = 1_000L

    /** One reading, kept with what was asked of it. */
    internal class Reading(
            val summary: TodaySummary,
            /** Whether this was read in detail, which is what widgets need. */
            val detailed: Boolean,
            /** The value of [generation] when this was read. */
            val generation: Int,
    )

    /** Runs the refreshes. */
    private val scope =
            CoroutineScope(
                    SupervisorJob() + Dispatchers.Main +
                            CoroutineExceptionHandler { _, ex ->
                                Timber.e(ex, "Screen time refresh failed")
                            },
            )

    /**
     * The reading everything draws from. `@Volatile` because it is written
     * on a background dispatcher and read from other threads.
     */
    @Volatile internal var latest: Reading? = null

    /** Bumped by [invalidate]; readings taken under an older value are not used. */
    @Volatile internal var generation = 0

    /** The refresh waiting to fire, cancelled when a sooner one is asked for. */
    internal var pending: Job? = null

    /** Held while widgets are redrawn, so redraws landing together read the device once. */
    internal val lock = Mutex()

    /**
     * Starting one interval in the past means the first request is held back only by the
     * one-second floor: wait = -60_000 + 60_000 - now, which is at most 0 and becomes 1_000.
     */
    @Volatile internal var lastRefreshElapsedMs = -MIN_INTERVAL_MS

    /**
     * Today's screen time as it has already been read, or null when it was
     * read under an older [generation] or on another day.
     */
    val today: TodaySummary?
        get() = latest?.takeIf { it.generation == generation }?.summary?.takeIf { it.date == LocalDate.now() }

    fun start(context: Context) {
        // Only the application context is kept, it outlives the callers.
        val app = context.applicationContext

        requestRefresh(app)

        scope.launch { watchForegroundApps(app) }
        scope.launch { watchScreenState(app) }

        // No broadcast for this, so it would otherwise be noticed on the next app switch.
        var lastAccess = UsageAccessUtil.hasUsageAccess(app)
        // A failure here is only logged, so start still registers the clock receiver.
        runCatching {
            app.getSystemService(AppOpsManager::class.java)?.startWatchingMode(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    app.packageName,
            ) { _, _ ->
                scope.launch {
                    // The callback can fire when access did not change, so only a real change
                    // invalidates.
                    val hasAccess = UsageAccessUtil.hasUsageAccess(app)
                    if (hasAccess != lastAccess) {
                        lastAccess = hasAccess
                        invalidate(app)
                    }
                }
            }
        }.onFailure { Timber.w(it, "Cannot follow usage access, the next app switch will") }

        // The clock moving under a reading makes that reading outdated.
        app.registerReceiver(
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        invalidate(app)
                    }
                },
                IntentFilter().apply {
                    addAction(Intent.ACTION_DATE_CHANGED)
                    addAction(Intent.ACTION_TIME_CHANGED)
                    addAction(Intent.ACTION_TIMEZONE_CHANGED)
                },
        )

        // This goes through the throttled path, because the reading itself is still valid.
        app.onLocaleOrDensityChanged { requestRefresh(app) }
    }

    /**
     * Asks for a refresh, no sooner than [MIN_INTERVAL_MS] after the last one
     * and at least a second from now. Does nothing while one is pending.
     */
    fun requestRefresh(context: Context) {
        // A waiting refresh already covers this request, so a burst of events ends in one read.
        if (pending != null) return
        // Example: last refresh at 100_000 ms and now 130_000 ms gives a wait of 30_000 ms. At
        // 200_000 ms the result is negative and becomes 1_000 ms.
        val wait =
                (lastRefreshElapsedMs + MIN_INTERVAL_MS - SystemClock.elapsedRealtime())
                        .coerceAtLeast(1_000L)
        schedule(context, wait)
    }

    /** The screen went off; refreshes once the usage has settled. */
    fun refreshAfterScreenOff(context: Context) {
        // These replace any waiting refresh and skip the minimum interval.
        pending?.cancel()
        schedule(context, SCREEN_OFF_SETTLE_MS)
    }

    /** The screen was unlocked; refreshes shortly after. */
    fun refreshAfterUnlock(context: Context) {
        pending?.cancel()
        schedule(context, SWITCH_SETTLE_MS)
    }

    /** Refreshes now, unless today has already been read under the current [generation]. */
    fun refreshIfStale(context: Context) {
        // Non-null means today was read under the current generation, so no read is needed.
        if (today != null) return
        pending?.cancel()
        schedule(context, 0)
    }

    /** Marks what was read so far as outdated and schedules a refresh. */
    fun invalidate(context: Context) {
        // This is bumped before schedule so the refresh it schedules carries the new value, and
        // readings already in flight count as outdated.
        generation++
        pending?.cancel()
        schedule(context, CHANGE_SETTLE_MS)
    }

    private fun schedule(context: Context, delayMs: Long) {
        val app = context.applicationContext
        val asked = SystemClock.elapsedRealtime()
        // This is the generation at the time of asking, so the refresh can tell whether an
        // invalidate came after it.
        val askedGeneration = generation
        pending = scope.launch { delayedRefresh(delayMs, asked, askedGeneration, app) }
    }

    /**
     * Refreshes after [delayMs]. A refresh asked for under an older [generation] has been
     * replaced by the one [invalidate] scheduled, so it does nothing.
     */
    private suspend fun delayedRefresh(delayMs: Long, askedAtElapsedMs: Long, generation: Int, app: Context) {
        delay(delayMs)
        pending = null
        if (generation != this.generation) return
        lastRefreshElapsedMs = SystemClock.elapsedRealtime()
        Timber.d("Refreshing screen time asked for %d ms ago", lastRefreshElapsedMs - askedAtElapsedMs)
        refresh(app)
    }

    /** Refreshes after each change of the app in front, for as long as it runs. */
    private suspend fun watchForegroundApps(app: Context) {
        DetoxDroidAccessibilityService.foregroundApp.drop(1).collect { if (it.isNotEmpty()) requestRefresh(app) }
    }

    /** Refreshes once the screen goes off and once it is unlocked, for as long as it runs. */
    private suspend fun watchScreenState(app: Context) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == Intent.ACTION_SCREEN_OFF) refreshAfterScreenOff(app) else refreshAfterUnlock(app)
            }
        }
        app.registerReceiver(
                receiver,
                IntentFilter().apply {
                    addAction(Intent.ACTION_SCREEN_OFF)
                    addAction(Intent.ACTION_USER_PRESENT)
                },
        )
        try {
            awaitCancellation()
        } finally {
            app.unregisterReceiver(receiver)
        }
    }

    /** Reads today's screen time and tells everything that draws from it. */
    suspend fun refresh(context: Context) {
        withContext(Dispatchers.Default) {
            lock.withLock {
                // When the read fails, the widgets and the notification keep what they last
                // showed.
                val summary = read(context, detailed = true) ?: return@withLock
                val appWidgetIds =
                        AppWidgetManager.getInstance(context)
                                .getAppWidgetIds(ComponentName(context, TodayWidgetProvider::class.java))
                draw(context, appWidgetIds, summary)
                // The Minimal Launcher widgets that show times or dim blocked apps follow the same
                // reading; the rule changes that lock apps also come through here.
                runCatching { MinimalLauncherWidgetProvider.update(context, MinimalLauncherWidgetProvider.liveWidgetIds(context)) }
                        .onFailure { Timber.w(it, "Could not update the Minimal Launcher widgets") }
                // This launch is a child of withContext, so refresh returns only after the
                // notification update. The lock is released before that update runs.
                launch(Dispatchers.Main) {
                    DetoxDroidAccessibilityService.instance?.updateForegroundNotification()
                }
            }
        }
    }

    /** Redraws the given widgets, reading today only if no detailed reading is at hand. */
    suspend fun redraw(context: Context, appWidgetIds: IntArray) =
            withContext(Dispatchers.Default) {
                lock.withLock {
                    // Only a detailed reading is reused here. A plain one from [current] causes a
                    // fresh read.
                    val summary = todayForWidgets() ?: read(context, detailed = true) ?: return@withLock
                    draw(context, appWidgetIds, summary)
                }
            }

    /** The reading to show a widget: the detailed one already read, or a fresh one. */
    suspend fun widgetSummary(context: Context): TodaySummary? =
            todayForWidgets()
                    ?: withContext(Dispatchers.IO) { read(context, detailed = true) }

    /** Today's reading, if it was read in detail. */
    internal fun todayForWidgets(): TodaySummary? =
            today?.takeIf { latest?.detailed == true }

    /** Today's screen time, read now if nothing has read it yet. */
    suspend fun current(context: Context): TodaySummary? =
            today ?: read(context, detailed = false)

    /** Reads today's screen time and keeps it as [latest]; null when the read failed. */
    internal suspend fun read(context: Context, detailed: Boolean): TodaySummary? =
            withContext(Dispatchers.IO) {
                // The generation is taken before the read. If invalidate runs during the read, the
                // reading is kept under the older value and [today] will not return it.
                val readGeneration = generation
                runCatching { TodaySummary.read(context, detailed) }
                        .onSuccess { latest = Reading(it, detailed, readGeneration) }
                        .onFailure { Timber.w(it, "Could not read today's screen time") }
                        .getOrNull()
            }

    /**
     * A widget failure is logged rather than thrown, so refresh still updates the notification.
     */
    internal suspend fun draw(context: Context, appWidgetIds: IntArray, summary: TodaySummary) {
        runCatching { TodayWidgetProvider.update(context, appWidgetIds, summary) }
                .onFailure { Timber.w(it, "Could not update the screen time widget") }
    }
}
