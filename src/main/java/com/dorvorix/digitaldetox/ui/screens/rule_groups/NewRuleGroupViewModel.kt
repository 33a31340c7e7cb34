package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.app.Application
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.repository.ApplicationInfoRepository
import com.dorvorix.digitaldetox.features.BreakDoomScrollingFeature
import com.dorvorix.digitaldetox.rules.BudgetPeriod
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.util.RankedAppRow
import com.dorvorix.digitaldetox.util.RankedApps
import com.dorvorix.digitaldetox.util.UsageAccessUtil
import com.dorvorix.digitaldetox.util.knownCategoryOf
import com.dorvorix.digitaldetox.websites.Websites
import java.util.concurrent.TimeUnit
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class NewRuleGroupViewModel @Inject constructor(
    private val application: Application
) : AndroidViewModel(application) {

    private val _step = MutableStateFlow(NewGroupStep.TEMPLATE)
    val step: StateFlow<NewGroupStep> = _step

    private val _rows = MutableStateFlow<List<RankedAppRow>?>(null)
    val rows: StateFlow<List<RankedAppRow>?> = _rows

    private val _hasUsageData = MutableStateFlow(false)
    val hasUsageData: StateFlow<Boolean> = _hasUsageData

    private val _draft = MutableStateFlow<GroupDraft?>(null)
    val draft: StateFlow<GroupDraft?> = _draft

    /** Template suggestions plus the draft's own and typed websites. */
    private val _websiteChoices = MutableStateFlow<List<String>>(emptyList())
    val websiteChoices: StateFlow<List<String>> = _websiteChoices

    /** Templates can outrace the app load that backs the preselection. */
    private var installed: List<RankedAppRow>? = null
    private var pendingTemplate: GroupTemplate? = null

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val (loaded, usage) = RankedApps.load(
                application,
                UsageAccessUtil.hasUsageAccess(application),
                Int.MAX_VALUE
            )
            _hasUsageData.value = usage
            // On the main thread, where chooseTemplate runs, so a template is either parked before
            // this reads it or applied directly after.
            withContext(Dispatchers.Main) {
                // Set before pendingTemplate is read, so a template chosen from now on is applied
                // directly rather than parked.
                installed = loaded
                // Applies a template chosen before loading finished; chooseTemplate only stores it
                // while installed is still null.
                pendingTemplate?.let { applyTemplate(it, loaded) }
            }
        }
    }

    fun chooseTemplate(template: GroupTemplate) {
        installed?.let { applyTemplate(template, it) }
            ?: run { pendingTemplate = template }
        _step.value = NewGroupStep.WHAT
    }

    private fun applyTemplate(template: GroupTemplate, rows: List<RankedAppRow>) {
        // Cleared so the load in init does not apply this template a second time.
        pendingTemplate = null
        val draft = GroupTemplates.draft(application, template, rows)
        _draft.value = draft
        // distinct keeps the first copy, so template suggestions stay ahead of the draft's own
        // websites.
        _websiteChoices.value = (GroupTemplates.websiteSuggestions(template) + draft.websites).distinct()
        // Preselected apps come first, keeping their loaded order, followed by the top of the rest.
        val (selected, rest) = rows.partition { it.packageName in draft.apps }
        // Unselected rows are capped at 30: 4 selected plus 100 others shows 34 rows.
        _rows.value = selected + rest.take(30)
        // Preselected apps missing from the loaded rows are fetched from the installed apps
        // and placed right after the preselected rows, with usage 0.
        val cut = draft.apps - selected.map { it.packageName }.toSet()
        if (cut.isNotEmpty()) viewModelScope.launch(Dispatchers.IO) {
            val resolved = ApplicationInfoRepository.getInstalledApps()
                .filter { it.packageName in cut }
                .map {
                    RankedAppRow(
                        packageName = it.packageName,
                        appName = it.appName,
                        appCategory = it.appCategory,
                        isSystemApp = it.isSystemApp,
                        knownCategory = knownCategoryOf(it.packageName),
                        osCategory = it.osCategory,
                        avgDailyUsageMs = 0L,
                        preChecked = true
                    )
                }
            // A draft picked meanwhile from another template is left alone.
            if (_draft.value?.template != template) return@launch
            // The current list still begins with the selected rows, so the resolved rows go in
            // between: with 2 selected, 1 resolved and 30 others, the list becomes 2, then 1, then
            // those 30.
            _rows.update { it?.let { selected + resolved + it.drop(selected.size) } }
        }
    }

    /**
     * WHAT and HOW both lead to HOW, so repeated calls stay on the last step.
     */
    fun next() { _step.value = when (_step.value) {
        NewGroupStep.TEMPLATE -> NewGroupStep.WHAT
        else -> NewGroupStep.HOW
    } }

    /** Wizard-internal back; false on the template step, where there is no earlier step. */
    fun back(): Boolean = when (_step.value) {
        NewGroupStep.TEMPLATE -> false
        NewGroupStep.WHAT -> { _step.value = NewGroupStep.TEMPLATE; true }
        NewGroupStep.HOW -> { _step.value = NewGroupStep.WHAT; true }
    }

    /**
     * A no-op until a template has produced a draft.
     */
    private fun edit(change: GroupDraft.() -> GroupDraft) = _draft.update { it?.change() }

    fun setName(name: String) = edit { copy(name = name) }

    fun toggleApp(packageName: String) =
        edit { copy(apps = if (packageName in apps) apps - packageName else apps + packageName) }

    fun toggleWebsite(entry: String) =
        edit { copy(websites = if (entry in websites) websites - entry else websites + entry) }

    /** Validates a typed domain, offers it as a choice, selects it — false = not a domain. */
    fun addWebsite(input: String): Boolean {
        val entry = Websites.siteEntry(input) ?: return false
        _websiteChoices.update { if (entry in it) it else it + entry }
        edit { copy(websites = websites + entry) }
        return true
    }

    fun setBudgetMinutes(minutes: Int) = edit {
        // Zero or negative minutes store -1; 15 minutes becomes 900000 ms.
        val newBudget = if (minutes > 0) TimeUnit.MINUTES.toMillis(minutes.toLong()) else -1L
        // A disabled gray timer stays off; otherwise it follows the new budget.
        copy(
            budgetMs = newBudget,
            grayAfterMs = if (grayAfterMs == -1L) grayAfterMs else defaultGrayAfter(newBudget)
        )
    }

    fun setPeriod(period: BudgetPeriod) = edit { copy(period = period) }

    fun setStep(step: Step, on: Boolean) = edit {
        when (step) {
            // Turning the wait off stores 0, while the gray and scroll-break steps use -1 for off.
            Step.WAIT -> copy(waitMs = if (on) DefaultWaitMs else 0L)
            Step.GRAY -> copy(grayAfterMs = if (on) defaultGrayAfter(budgetMs) else -1L)
            Step.SCROLL_BREAK -> copy(
                scrollBreakAfterMs = if (on) BreakDoomScrollingFeature.defaultTimeUntilWarningMs else -1L
            )
            Step.LOCK -> copy(locks = on)
        }
    }

    fun setSchedule(schedule: SchedulePreset) = edit { copy(schedule = schedule) }

    /** Default gray timer for the given budget. */
    @VisibleForTesting
    internal fun defaultGrayAfter(budgetMs: Long): Long = RuleGroup.defaultGrayAfterMs(budgetMs)

    /** Creates a rule group from the draft and returns its id; null without a draft. */
    fun create(): String? {
        val d = _draft.value ?: return null
        val fallbackName = application.getString(R.string.ruleGroups_unnamed)
        val group = RuleGroups.create {
            // A blank or whitespace-only name falls back to the unnamed string before it is made
            // unique.
            name = RuleGroups.uniqueName(d.name.trim().ifBlank { fallbackName })
            // Apps and websites share one exception list.
            appExceptions = d.apps + d.websites
            // The shared exception list gets one list type for both apps and websites.
            appExceptionListType = d.listType
            websiteListType = d.listType
            scheduleRules = d.schedule.rules()
            budgetMs = d.budgetMs
            budgetPeriod = d.period
            waitBeforeOpeningMs = d.waitMs
            grayAfterMs = d.grayAfterMs
            scrollBreakAfterMs = d.scrollBreakAfterMs
            locks = d.locks
        }
        RuleGroups.onChanged()
        return group.id
    }
}
