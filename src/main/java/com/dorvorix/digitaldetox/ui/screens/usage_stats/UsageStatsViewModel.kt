package com.dorvorix.digitaldetox.ui.screens.usage_stats

import android.app.Application
import android.content.pm.ApplicationInfo
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.DailyAppUsage
import com.dorvorix.digitaldetox.data.repository.UsageStatsRepository
import com.dorvorix.digitaldetox.premium.PremiumManager
import com.dorvorix.digitaldetox.premium.PremiumSheetController
import com.dorvorix.digitaldetox.premium.PremiumSheetTrigger
import com.dorvorix.digitaldetox.system_integration.UsageStatsProvider
import com.dorvorix.digitaldetox.util.UsageAccessUtil
import com.dorvorix.digitaldetox.util.appCategory
import com.dorvorix.digitaldetox.util.appLabel
import com.dorvorix.digitaldetox.websites.InstalledBrowsers
import com.dorvorix.digitaldetox.websites.Websites
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.ZoneId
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

/** The usage of one app, or of one website ([packageName] then holds its entry), over the range. */
data class AppUsageStat(
    val packageName: String,
    val label: String,
    val totalTimeMs: Long,
    /** Times the app came to the front, or the site was visited. */
    val launchCount: Int,
    val isWebsite: Boolean,
)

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
    /** The entry of the website whose detail is open. */
    val expandedWebsite: String? = null,
)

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
        refresh()
    }

    fun setCategoryExcluded(category: Int, exclude: Boolean) {
        val categories = UsageStatsSettings.excludedCategories
        UsageStatsSettings.excludedCategories = if (exclude) categories + category else categories - category
        refresh()
    }

    /** Picks a day of the range, or none with null. */
    fun selectDay(date: LocalDate?) = _uiState.update { it.copy(selectedDay = date) }

    fun setHourlyRate(hourlyRate: Int) {
        UsageStatsSettings.hourlyRate = hourlyRate
        _uiState.update { it.copy(hourlyRate = hourlyRate) }
    }

    /** Opens the detail of [website], or closes it when it is open. */
    fun toggleWebsiteDetail(website: AppUsageStat) = _uiState.update {
        it.copy(expandedWebsite = website.packageName.takeIf { entry -> entry != it.expandedWebsite })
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
        val rows = usage(state.start, state.end)
        val excluded = UsageExclusions(context)
        val byApp = rows.groupBy { it.packageName }.map { (packageName, days) ->
            AppUsageStat(packageName, context.appLabel(packageName), days.sumOf { it.totalTimeMs }, days.sumOf { it.launchCount }, false)
        }.filter { it.totalTimeMs > 0 }.sortedByDescending { it.totalTimeMs }
        val (left, counted) = byApp.partition { excluded.excludes(it.packageName) }
        val countedApps = counted.mapTo(HashSet()) { it.packageName }
        val categories = byApp.groupBy { appCategory(context, it.packageName) }.map { (category, apps) ->
            UsageCategoryFilter(
                category,
                ApplicationInfo.getCategoryTitle(context, category)?.toString()
                    ?: context.getString(R.string.appCategories_other),
                apps.sumOf { it.totalTimeMs },
                category in excluded.categories,
            )
        }.sortedByDescending { it.totalTimeMs }
        val perDay = rows.filter { it.packageName in countedApps }.groupBy { it.date }
        val countsWebsites = UsageStatsSettings.countWebsites
        val websites = if (!countsWebsites) emptyList() else repository.getWebsiteUsage(state.start, state.end)
            .groupBy { it.site }
            .mapNotNull { (site, days) ->
                val entry = Websites.siteEntry(site) ?: return@mapNotNull null
                AppUsageStat(entry, site, days.sumOf { it.timeMs }, days.sumOf { it.visitCount }, true)
            }.sortedByDescending { it.totalTimeMs }
        return state.copy(
            topApps = counted,
            topWebsites = websites,
            excludedApps = left,
            categories = categories,
            dailyUsage = generateSequence(state.start) { it.plusDays(1) }.takeWhile { !it.isAfter(state.end) }
                .map { day -> DailyUsage(day, perDay[day].orEmpty().sumOf { it.totalTimeMs }) }.toList(),
            isSelfMeasured = !UsageAccessUtil.hasUsageAccess(context),
            availableHistoryDays = repository.getHistorical(today.minusDays(HISTORY_DAYS - 1), today)
                .mapTo(HashSet()) { it.date }.size,
            countsWebsites = countsWebsites,
            readableBrowsers = InstalledBrowsers.find(context).readable.map { it.label },
        )
    }

    /** The stored days, and today as the system counts it so far when there is usage access. */
    private suspend fun usage(start: LocalDate, end: LocalDate): List<DailyAppUsage> {
        val today = LocalDate.now()
        val stored = repository.getHistorical(start, end)
        if (end.isBefore(today) || !UsageAccessUtil.hasUsageAccess(context)) return stored
        val startOfToday = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val counts = UsageStatsProvider.queryEventCounts(startOfToday, System.currentTimeMillis()) ?: return stored
        return stored.filter { it.date != today } + counts.foregroundTimeByPackage().map { (packageName, ms) ->
            DailyAppUsage(today, packageName, ms, counts.launchCounts[packageName] ?: 0)
        }
    }

    private companion object {
        const val TREND_DAYS = 7L
        const val HISTORY_DAYS = 90L
    }
}
