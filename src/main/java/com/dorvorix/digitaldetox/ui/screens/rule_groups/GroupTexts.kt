package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import android.icu.text.ListFormatter
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.feature_types.AppExceptionListType
import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule
import com.dorvorix.digitaldetox.feature_types.SupportsAppExceptionsFeature
import com.dorvorix.digitaldetox.rules.BudgetPeriod
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.schedule.dayRangesText
import com.dorvorix.digitaldetox.util.appLabel
import com.dorvorix.digitaldetox.util.toHrMinString
import com.dorvorix.digitaldetox.websites.Websites
import java.time.DayOfWeek
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes

/**
 * Plain-language renderers for groups and their steps, shared by the groups hub, step dialogs,
 * and onboarding, so a group reads the same everywhere and is configured from one vocabulary.
 */
object GroupTexts {

    /** The group's display name, with the placeholder a blank name gets in lists and previews. */
    fun name(context: Context, group: RuleGroup): String =
        group.name.ifBlank { context.getString(R.string.ruleGroups_unnamed) }

    private const val NAMED_APPS = 3
    private const val NAMED_SITES = 2

    /**
     * Compact, readable scope: the exact app and website names when there are only a few, a
     * count when there are many, truncated list otherwise. Null when the group covers nothing yet.
     */
    fun scope(context: Context, list: SupportsAppExceptionsFeature): Pair<String, Int>? {
        val apps = Websites.appsOf(list.appExceptions)
            .filter { context.isInstalled(it) }
        val siteKeys = Websites.websitesOf(list.appExceptions)
        val appNames = apps.map(context::appLabel).sortedBy { it.lowercase() }
        // In "all except" mode there is often no complete list to show, only the exceptions.
        val allApps = list.appExceptionListType == AppExceptionListType.NOT_LIST
        val allSites = list.websiteListType == AppExceptionListType.NOT_LIST
        // All apps with a website list: the websites are not named.
        val siteNames = if (allApps && !allSites) emptyList() else websiteNames(context, siteKeys)
        var description = when {
            siteNames.isEmpty() -> null
            siteNames.size <= NAMED_SITES -> joinNatural(siteNames)
            else -> context.resources.getQuantityString(
                R.plurals.websites_count_sites,
                siteNames.size,
                siteNames.size,
            )
        }

        if (appNames.isNotEmpty()) {
            description = when {
                // Few enough apps to name all of them; sites follow on their own terms.
                appNames.size <= NAMED_APPS && siteNames.size <= NAMED_SITES ->
                    joinNatural(appNames + siteNames)

                // Here the websites are too many to name, so description already holds their
                // count, e.g. two apps and four sites read as "A, B and 4 sites".
                appNames.size <= NAMED_APPS ->
                    joinNatural(appNames + listOfNotNull(description))

                description == null -> namedList(context, appNames)

                // Too many to list, but the websites are still mentioned.
                else -> context.getString(
                    R.string.ruleGroups_scope_plusWebsites,
                    namedList(context, appNames),
                    description,
                )
            }
        }

        if (allApps && description == null) {
            val label = context.getString(
                if (allSites) R.string.ruleGroups_scope_everything else R.string.ruleGroups_scope_allApps,
            )
            return label to 2
        }
        // description is non-null here, because the branch above returned when it was null.
        if (allApps) {
            // The named entries are the exceptions.
            val label = context.getString(R.string.ruleGroups_scope_allExcept, description)
            return label to 2
        }
        if (description == null && allSites) {
            return context.getString(R.string.ruleGroups_scope_allWebsites) to 2
        }
        if (description == null) return null
        if (allSites) {
            val label = context.getString(R.string.ruleGroups_scope_andAllWebsites, description)
            return label to 2
        }
        // The count covers only installed apps but every website key, even websites that were left
        // unnamed; every other non-null branch returns 2.
        return description to (apps.size + siteKeys.size)
    }

    private fun namedList(context: Context, names: List<String>): String {
        if (names.size <= NAMED_APPS) return joinNatural(names)
        // One slot is left for the "more" phrase, e.g. five names give two named apps plus three
        // more.
        val named = names.take(NAMED_APPS - 1)
        val rest = names.size - named.size
        return context.resources.getQuantityString(
            R.plurals.ruleGroups_scope_moreApps,
            rest,
            named.joinToString(", "),
            rest,
        )
    }

    /** Display names of the given websites, sorted. */
    private fun websiteNames(context: Context, websites: Set<String>): List<String> =
        websites.map { Websites.displayName(context, it) }.sorted()

    /** The group's budget spelled out, or null when it has none. */
    fun budget(context: Context, group: RuleGroup): String? {
        if (!group.hasBudget) return null
        val budget = duration(context, group.budgetMs)
        val period = when (group.budgetPeriod) {
            BudgetPeriod.DAY -> R.string.ruleGroups_budget_perDay
            BudgetPeriod.HOUR -> R.string.ruleGroups_budget_perHour
        }
        return context.getString(period, budget)
    }

    /** The label of a budget [period]'s choice. */
    fun modeLabelRes(period: BudgetPeriod): Int = when (period) {
        BudgetPeriod.DAY -> R.string.ruleGroups_budget_period_day
        BudgetPeriod.HOUR -> R.string.ruleGroups_budget_period_hour
    }

    /**
     * The schedule rules of a group, spelled out. Null when there are no rules or the single rule
     * is always on.
     */
    fun schedule(context: Context, rules: Collection<FeatureScheduleRule>): String? {
        // A single always-on rule yields null, but several rules are only counted, even if one of
        // them is always on.
        if (rules.isEmpty() || rules.singleOrNull()?.isAlways() == true) return null
        if (rules.size > 1) {
            return context.resources.getQuantityString(
                R.plurals.ruleGroups_schedule_windows,
                rules.size,
                rules.size,
            )
        }
        val rule = rules.first()
        val days = daysPhrase(context, rule.daysOfWeek)
        // Equal start and end with specific days means the whole of those days, so only the days
        // are shown.
        if (rule.start == rule.end) return days
        val format = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
        return context.getString(
            R.string.ruleGroups_schedule_window,
            days,
            rule.start.format(format),
            rule.end.format(format),
        )
    }

    /** Every day, weekdays, weekends, or the listed day ranges. */
    fun daysPhrase(context: Context, days: List<DayOfWeek>): String {
        val chosen = days.toSet()
        val weekend = setOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)
        return when {
            // An empty day list counts as every day, matching isAlways.
            chosen.isEmpty() || chosen.size == 7 ->
                context.getString(R.string.ruleGroups_schedule_everyDay)
            // All days minus Saturday and Sunday, i.e. exactly Monday to Friday.
            chosen == DayOfWeek.entries.toSet() - weekend ->
                context.getString(R.string.ruleGroups_schedule_weekdays)
            chosen == weekend ->
                context.getString(R.string.ruleGroups_schedule_weekends)
            else -> context.getString(
                R.string.ruleGroups_schedule_onDays,
                dayRangesText(chosen, Locale.getDefault()),
            )
        }
    }

    /**
     * The schedule as a short headline with a capitalized first letter; an empty or always-on
     * schedule reads as "always".
     */
    fun scheduleShort(context: Context, rules: Collection<FeatureScheduleRule>): String {
        if (rules.isEmpty() || rules.singleOrNull()?.isAlways() == true) {
            return context.getString(R.string.ruleGroups_schedule_always)
        }
        if (rules.size > 1) {
            return context.resources.getQuantityString(
                R.plurals.ruleGroups_schedule_windowsShort,
                rules.size,
                rules.size,
            )
        }
        val rule = rules.first()
        val days = daysPhrase(context, rule.daysOfWeek)
            .replaceFirstChar { it.titlecase(Locale.getDefault()) }
        if (rule.start == rule.end) return days
        val format = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
        return context.getString(
            R.string.ruleGroups_schedule_windowShort,
            days,
            rule.start.format(format),
            rule.end.format(format),
        )
    }

    private fun FeatureScheduleRule.isAlways(): Boolean =
        start == end && (daysOfWeek.isEmpty() || daysOfWeek.toSet().size == 7)

    /** The lock step's text for the given budget, per hour, per schedule or per day. */
    fun lockOn(context: Context, budgetMs: Long, period: BudgetPeriod, scheduled: Boolean): String =
        context.getString(
            when {
                // An hourly budget takes precedence over a schedule.
                period == BudgetPeriod.HOUR -> R.string.ruleGroups_step_lock_on_hour
                scheduled -> R.string.ruleGroups_step_lock_on
                else -> R.string.ruleGroups_step_lock_on_day
            },
            GroupTexts.minutes(context, budgetMs),
        )

    /** The strongest step an enabled feature actually runs, for a one-line summary. */
    fun strongestStep(group: RuleGroup, isWebsite: Boolean): Step? {
        val order = listOf(Step.LOCK, Step.GRAY, Step.SCROLL_BREAK, Step.WAIT)
        // Candidates go from strongest to weakest. Without canHoldBackApps, an app feature skips
        // LOCK and WAIT but can still report GRAY or SCROLL_BREAK.
        return order.firstOrNull { group.hasStep(it) && (isWebsite || group.canHoldBackApps || (it != Step.LOCK && it != Step.WAIT)) }
    }

    fun quoted(context: Context, name: String): String =
        context.getString(R.string.ruleGroups_quotedName, name)

    /**
     * Integer division truncates, e.g. 1_999 ms reads as 1 second.
     */
    fun seconds(context: Context, ms: Long): String =
        context.getString(R.string.duration_seconds_short, (ms / 1000).toInt())

    fun minutes(context: Context, ms: Long): String = duration(context, ms)

    /** Whole hours through duration_hours; anything else through toHrMinString, in whole minutes. */
    fun duration(context: Context, ms: Long): String {
        // inWholeMinutes truncates, e.g. 90_000 ms gives 1 minute. 7_200_000 ms gives 120 minutes
        // and reads as 2 hours, while 5_400_000 ms gives 90 minutes and goes through
        // toHrMinString. Anything under a minute gives 0 minutes.
        val whole = ms.milliseconds.inWholeMinutes
        return if (whole >= 60 && whole % 60 == 0L) {
            context.getString(R.string.duration_hours, whole / 60)
        } else {
            whole.minutes.toHrMinString(context)
        }
    }

    /** A time of day in the device's short clock format. */
    fun time(time: LocalTime): String =
        time.format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))

    fun joinNatural(items: List<String>): String = when (items.size) {
        // Empty input gives an empty string and a single item is returned unchanged; only two or
        // more go through ListFormatter.
        0 -> ""
        1 -> items.first()
        else -> ListFormatter.getInstance(Locale.getDefault()).format(items)
    }

    /**
     * Any failure of the lookup, including an unknown package, counts as not installed.
     */
    private fun Context.isInstalled(packageName: String): Boolean =
        runCatching { packageManager.getApplicationInfo(packageName, 0) }.isSuccess
}
