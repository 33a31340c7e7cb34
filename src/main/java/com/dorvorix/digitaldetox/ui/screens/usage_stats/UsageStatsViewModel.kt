package com.dorvorix.digitaldetox.ui.screens.usage_stats

import android.app.Application
import android.content.pm.ApplicationInfo
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.DailyAppUsage
import com.dorvorix.digitaldetox.data.repository.UsageStatsRepository
import com.dorvorix.digitaldetox.features.UsageStatsTracker
import com.dorvorix.digitaldetox.premium.PremiumManager
import com.dorvorix.digitaldetox.premium.PremiumSheetController
import com.dorvorix.digitaldetox.premium.PremiumSheetTrigger
import com.dorvorix.digitaldetox.system_integration.ScreenTimeSurfaces
import com.dorvorix.digitaldetox.system_integration.UsageStatsProvider
import com.dorvorix.digitaldetox.util.DistancePerspective
import com.dorvorix.digitaldetox.util.UsageAccessUtil
import com.dorvorix.digitaldetox.util.appCategory
import com.dorvorix.digitaldetox.util.appLabel
import com.dorvorix.digitaldetox.websites.InstalledBrowsers
import com.dorvorix.digitaldetox.websites.Websites
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.ZoneId
import java.util.TreeSet
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The usage of one app, or of one website ([packageName] then holds its entry), over the range.
 * The scroll figures are today's, which the app measures while its service runs.
 */
data class AppUsageStat(
    val packageName: String,
    val label: String,
    val totalTimeMs: Long,
    /** Times the app came to the front, or the site was visited. */
    val launchCount: Int,
    val isWebsite: Boolean,
    /** Each time in front is a session (a visit, for a website). */
    val sessionCount: Int = launchCount,
    val scrollEventCount: Int = 0,
    val scrollsPerMinute: Float = 0f,
    val scrollDistanceMeters: Double = 0.0,
) {
    /** How much the app is scrolled for the time it is used: scrolls per minute in front. */
    val scrollIntensityScore: Float get() = scrollsPerMinute
}

/** What the usage statistics show for [start] to [end]. */
data class UsageStatsUiState(
    val timeFrame: TimeFrame = TimeFrame.TODAY,
    val start: LocalDate = LocalDate.now(),
    val end: LocalDate = LocalDate.now(),
    val isRefreshing: Boolean = true,
    /** Counted apps, most used first. */
    val topApps: List<AppUsageStat> = emptyList(),
    val topWebsites: List<AppUsageStat> = emptyList(),
    /** The left-out apps, with their usage. */
    val excludedApps: List<AppUsageStat> = emptyList(),
    val categories: List<UsageCategoryFilter> = emptyList(),
    /** Screen time of the counted apps per day, oldest first. */
    val dailyUsage: List<DailyUsage> = emptyList(),
    val selectedDay: LocalDate? = null,
    /** Without usage access, the numbers are those this app measured itself. */
    val isSelfMeasured: Boolean = false,
    /** Days of the last 90 that have stored usage. */
    val availableHistoryDays: Int = 0,
    val countsWebsites: Boolean = false,
    /** The names of the browsers whose websites can be counted. */
    val readableBrowsers: List<String>? = null,
    val hourlyRate: Int = 0,
    /** Screen time of the range of the same length just before, or null when none is stored. */
    val previousTotalTimeMs: Long? = null,
    /** Screen unlocks per day, like [dailyUsage]. */
    val dailyUnlocks: List<Int> = emptyList(),
    /** Screen time of the counted apps per hour of the day, from the system's usage events. */
    val hourBuckets: List<Long> = List(24) { 0L },
    /** Average screen time per weekday, Monday first. */
    val weekdayAverages: FloatArray = FloatArray(7),
    /** Screen time of the counted apps per category name, the largest first. */
    val categoryTotals: Map<String, Long> = emptyMap(),
    val detoxImpact: DetoxImpactData? = null,
    /** The first day with stored usage, for the custom range. */
    val earliestAvailableDate: LocalDate? = null,
) {
    val totalTimeMs: Long get() = dailyUsage.sumOf { it.totalTimeMs }
}

/** Reads the usage history for the chosen time frame, leaving out what the user left out. */
@HiltViewModel
class UsageStatsViewModel @Inject constructor(
    application: Application,
    private val repository: UsageStatsRepository,
) : AndroidViewModel(application) {
    private val context get() = getApplication<Application>()

    private val _uiState = MutableStateFlow(UsageStatsUiState(hourlyRate = UsageStatsSettings.hourlyRate))
    val uiState: StateFlow<UsageStatsUiState> = _uiState.asStateFlow()

    private val _appTrend = MutableStateFlow<List<Pair<LocalDate, Long>>>(emptyList())
    /** The daily time of the entry given to [loadAppTrend] over the last [TREND_DAYS] days. */
    val appTrend: StateFlow<List<Pair<LocalDate, Long>>> = _appTrend.asStateFlow()

    private var loading: Job? = null

    init {
        refresh()
    }

    /** Shows [timeFrame] ending today; the longer ones need premium, else the premium sheet shows. */
    fun setTimeFrame(timeFrame: TimeFrame) {
        val today = LocalDate.now()
        showIfAllowed(timeFrame) { it.copy(timeFrame = timeFrame, start = timeFrame.start(today), end = today) }
    }

    fun setCustomRange(start: LocalDate, end: LocalDate) {
        showIfAllowed(TimeFrame.CUSTOM) { it.copy(timeFrame = TimeFrame.CUSTOM, start = start, end = end) }
    }

    private fun showIfAllowed(timeFrame: TimeFrame, change: (UsageStatsUiState) -> UsageStatsUiState) {
        viewModelScope.launch {
            if (timeFrame.isPremium && !PremiumManager.isUnlocked.first()) {
                PremiumSheetController.show(PremiumSheetTrigger.LockedFeature(R.string.premium_feature_usageHistory))
                return@launch
            }
            _uiState.update { change(it).copy(selectedDay = null) }
            refresh()
        }
    }

    /** Reads the statistics again. */
    fun refresh() {
        loading?.cancel()
        _uiState.update { it.copy(isRefreshing = true) }
        loading = viewModelScope.launch {
            val state = _uiState.value
            val read = runCatching { withContext(Dispatchers.IO) { read(state) } }
                .onFailure { Timber.w(it, "Could not read the usage statistics") }
                .getOrDefault(state)
            _uiState.value = read.copy(isRefreshing = false)
        }
    }

    fun setAppExcluded(packageName: String, exclude: Boolean) {
        val apps = UsageStatsSettings.excludedApps
        UsageStatsSettings.excludedApps = if (exclude) apps + packageName else apps - packageName
        ScreenTimeSurfaces.invalidate(context)
        refresh()
    }

    fun setCategoryExcluded(category: Int, exclude: Boolean) {
        val categories = UsageStatsSettings.excludedCategories
        UsageStatsSettings.excludedCategories = if (exclude) categories + category else categories - category
        ScreenTimeSurfaces.invalidate(context)
        refresh()
    }

    /** Picks a day of the range, or none with null. */
    fun selectDay(date: LocalDate?) = _uiState.update { it.copy(selectedDay = date) }

    fun setHourlyRate(hourlyRate: Int) {
        UsageStatsSettings.hourlyRate = hourlyRate
        _uiState.update { it.copy(hourlyRate = hourlyRate) }
    }

    fun setCountWebsites(count: Boolean) {
        UsageStatsSettings.countWebsites = count
        refresh()
    }

    /** Reads the daily time of [packageName], an app or a website entry, into [appTrend]. */
    suspend fun loadAppTrend(packageName: String) {
        val today = LocalDate.now()
        val first = today.minusDays(TREND_DAYS - 1)
        val perDay = withContext(Dispatchers.IO) {
            val site = Websites.siteOfEntry(packageName)
            if (site != null) {
                repository.getWebsiteUsage(first, today).filter { it.site == site }.associate { it.date to it.timeMs }
            } else {
                usage(first, today).filter { it.packageName == packageName }.associate { it.date to it.totalTimeMs }
            }
        }
        _appTrend.value = (0 until TREND_DAYS).map { first.plusDays(it) }.map { it to (perDay[it] ?: 0L) }
    }

    private suspend fun read(state: UsageStatsUiState): UsageStatsUiState {
        val today = LocalDate.now()
        val live = liveCounts(state.end)
        val rows = usage(state.start, state.end, live)
        val excluded = UsageExclusions(context)
        val scrolls = UsageStatsTracker.scrollDistanceCounter
        val byApp = rows.groupBy { it.packageName }.map { (packageName, days) ->
            val todayMs = days.filter { it.date == today }.sumOf { it.totalTimeMs }
            val scrollCount = if (todayMs > 0) scrolls.scrollsFor(packageName) else 0
            AppUsageStat(
                packageName, context.appLabel(packageName), days.sumOf { it.totalTimeMs }, days.sumOf { it.launchCount }, false,
                scrollEventCount = scrollCount,
                scrollsPerMinute = if (todayMs > 0) scrollCount * 60_000f / todayMs else 0f,
                scrollDistanceMeters = if (scrollCount == 0) 0.0 else DistancePerspective.pixelsToMeters(
                    scrolls.pixelsFor(packageName), context.resources.displayMetrics,
                ),
            )
        }.filter { it.totalTimeMs > 0 }.sortedByDescending { it.totalTimeMs }
        val (left, counted) = byApp.partition { excluded.excludes(it.packageName) }
        val countedApps = counted.mapTo(HashSet()) { it.packageName }
        val categoryOf = byApp.associate { it.packageName to appCategory(context, it.packageName) }
        val categoryName = { category: Int ->
            ApplicationInfo.getCategoryTitle(context, category)?.toString() ?: context.getString(R.string.appCategories_other)
        }
        val categories = byApp.groupBy { categoryOf.getValue(it.packageName) }.map { (category, apps) ->
            UsageCategoryFilter(category, categoryName(category), apps.sumOf { it.totalTimeMs }, category in excluded.categories)
        }.sortedByDescending { it.totalTimeMs }
        val perDay = rows.filter { it.packageName in countedApps }.groupBy { it.date }
        val days = generateSequence(state.start) { it.plusDays(1) }.takeWhile { !it.isAfter(state.end) }.toList()
        val dailyUsage = days.map { day -> DailyUsage(day, perDay[day].orEmpty().sumOf { it.totalTimeMs }) }
        val deviceStats = repository.getDeviceStats(state.start, state.end).associateBy { it.date }
        val previous = usage(state.start.minusDays(days.size.toLong()), state.start.minusDays(1), null)
        // Today's hours come with today's counts; a longer range reads the events the system still keeps.
        val hasUsageAccess = UsageAccessUtil.hasUsageAccess(context)
        val hourCounts = if (!hasUsageAccess) null else if (state.start == today) live else queryEvents(state.start, state.end.plusDays(1))
        val countsWebsites = UsageStatsSettings.countWebsites
        val websites = if (!countsWebsites) emptyList() else repository.getWebsiteUsage(state.start, state.end)
            .groupBy { it.site }
            .mapNotNull { (site, days) ->
                val entry = Websites.siteEntry(site) ?: return@mapNotNull null
                AppUsageStat(entry, site, days.sumOf { it.timeMs }, days.sumOf { it.visitCount }, true)
            }.sortedByDescending { it.totalTimeMs }
        val history = repository.getHistorical(today.minusMonths(MAX_MONTHS_BACK), today).mapTo(TreeSet()) { it.date }
        return state.copy(
            topApps = counted,
            topWebsites = websites,
            excludedApps = left,
            categories = categories,
            dailyUsage = dailyUsage,
            isSelfMeasured = !hasUsageAccess,
            availableHistoryDays = history.tailSet(today.minusDays(HISTORY_DAYS - 1)).size,
            countsWebsites = countsWebsites,
            readableBrowsers = InstalledBrowsers.find(context).readable.map { it.label },
            previousTotalTimeMs = previous.takeIf { it.isNotEmpty() }
                ?.filterNot { excluded.excludes(it.packageName) }?.sumOf { it.totalTimeMs },
            dailyUnlocks = days.map { if (it == today && live != null) live.unlockCount else deviceStats[it]?.unlockCount ?: 0 },
            hourBuckets = (0 until 24).map { hour ->
                hourCounts?.foregroundMsByHour.orEmpty().filterKeys { it in countedApps }.values.sumOf { it[hour] }
            },
            weekdayAverages = FloatArray(7) { weekday ->
                dailyUsage.filter { it.date.dayOfWeek.ordinal == weekday }.map { it.totalTimeMs }.average().toFloat()
                    .takeIf { !it.isNaN() } ?: 0f
            },
            categoryTotals = counted.groupBy { categoryName(categoryOf.getValue(it.packageName)) }
                .mapValues { (_, apps) -> apps.sumOf { it.totalTimeMs } }
                .entries.sortedByDescending { it.value }.associate { it.toPair() },
            detoxImpact = DetoxImpactData(
                colorScreenTimeRemainingMs = null,
                grayscaleTimeMs = repository.getGrayscaleTimeMs(state.start, state.end),
                doomScrollBreakCount = deviceStats.values.sumOf { it.scrollBreakCount },
                appsBlockedCount = deviceStats.values.sumOf { it.blockCount },
            ),
            earliestAvailableDate = history.firstOrNull(),
        )
    }

    /** The stored days, and today as [live] counts it so far. */
    private suspend fun usage(
        start: LocalDate,
        end: LocalDate,
        live: UsageStatsProvider.EventCounts? = liveCounts(end),
    ): List<DailyAppUsage> {
        val today = LocalDate.now()
        val stored = repository.getHistorical(start, end)
        if (live == null) return stored
        return stored.filter { it.date != today } + live.foregroundTimeByPackage().map { (packageName, ms) ->
            DailyAppUsage(today, packageName, ms, live.launchCounts[packageName] ?: 0)
        }
    }

    /** Today's usage events so far, when the range reaches today and there is usage access. */
    private fun liveCounts(end: LocalDate): UsageStatsProvider.EventCounts? {
        val today = LocalDate.now()
        if (end.isBefore(today) || !UsageAccessUtil.hasUsageAccess(context)) return null
        return queryEvents(today, today.plusDays(1))
    }

    private fun queryEvents(from: LocalDate, until: LocalDate): UsageStatsProvider.EventCounts? {
        val zone = ZoneId.systemDefault()
        return UsageStatsProvider.queryEventCounts(
            from.atStartOfDay(zone).toInstant().toEpochMilli(),
            minOf(until.atStartOfDay(zone).toInstant().toEpochMilli(), System.currentTimeMillis()),
        )
    }

    private companion object {
        const val TREND_DAYS = 7L
        const val HISTORY_DAYS = 90L
    }
}
