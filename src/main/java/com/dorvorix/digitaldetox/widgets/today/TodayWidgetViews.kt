package com.dorvorix.digitaldetox.widgets.today

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.util.SizeF
import android.view.Gravity
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.DrawableRes
import com.dorvorix.digitaldetox.MainActivity
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.system_integration.TodaySummary
import com.dorvorix.digitaldetox.util.appIconBitmap
import com.dorvorix.digitaldetox.util.appLabel
import com.dorvorix.digitaldetox.util.formatDistance
import com.dorvorix.digitaldetox.util.formatDurationMsCompact
import com.dorvorix.digitaldetox.util.scrollComparisonText
import com.dorvorix.digitaldetox.util.toHrMinString
import com.dorvorix.digitaldetox.widgets.WidgetStyle
import java.text.NumberFormat
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.milliseconds

/**
 * Renders a "today" widget from a [TodaySummary] for a [TodayWidgetTier], honoring the chosen
 * [WidgetStyle] and [TodayWidgetPart] selection. [responsive] combines all tiers into one
 * size-dependent view; [build] renders a single tier.
 */
class TodayWidgetViews(
    private val context: Context,
    private val summary: TodaySummary,
    private val detoxDroidRunning: Boolean,
) {
    private val packageName = context.packageName
    private val screenTime = summary.screenTimeMs.milliseconds.toHrMinString(context)
    /**
     * Null when the summary has no unlock count, which hides the unlocks cell.
     */
    private val unlocks = summary.unlocks?.let { NumberFormat.getIntegerInstance().format(it) }
    private val scrolled = formatDistance(context, summary.scrolledMeters)
    private val comparison = scrollComparisonText(context, summary.scrolledMeters)
    private val vsUsual = summary.vsUsual?.text(context)
    private val vsUsualShort = summary.vsUsual?.shortText(context)
    /**
     * While DetoxDroid runs, a tap opens the usage stats. Otherwise it opens the home screen.
     */
    private val open: PendingIntent = if (detoxDroidRunning) MainActivity.openUsageStatsIntent(context) else MainActivity.openHomeIntent(context)
    private val budgets = summary.budgets.map { BudgetLine(if (it.locks) R.drawable.ic_disable_app else R.drawable.ic_contrast, it.name, it) }

    // Resolved lazily, only when an app list is rendered. The icon is sized in pixels for the display density.
    private val apps: List<AppLine> by lazy {
        val iconPx = (APP_ICON_SIZE_DP * context.resources.displayMetrics.density).roundToInt()
        val topApps = summary.topApps
        // Coercing to at least 1 keeps the share division below defined when the list is empty or
        // every listed app has 0 ms.
        val maxTime = topApps.maxOfOrNull { it.screenTimeMs }?.coerceAtLeast(1L) ?: 1L
        topApps.map { app ->
            AppLine(
                packageName = app.packageName,
                label = context.appLabel(app.packageName),
                time = app.screenTimeMs.milliseconds.toHrMinString(context),
                icon = appIconBitmap(context, app.packageName, iconPx),
                // Share of the busiest listed app (not of the total screen time), so the busiest app's bar is full.
                sharePercent = (app.screenTimeMs * 100 / maxTime).toInt(),
            )
        }
    }

    /**
     * A responsive view mapping each [TodayWidgetTier] to its minimum size in dp; the host renders
     * the variant for the live size.
     */
    fun responsive(style: WidgetStyle, parts: Set<TodayWidgetPart>): RemoteViews =
        RemoteViews(
            TodayWidgetTier.entries.associate { tier -> SizeF(tier.minWidthDp, tier.minHeightDp) to build(tier, style, parts) }
        )

    /** A view for one [tier]; [responsive] builds one per tier. */
    fun build(tier: TodayWidgetTier, style: WidgetStyle, parts: Set<TodayWidgetPart>): RemoteViews {
        val content = when (tier) {
            // Tiny uses the compact duration format instead of the hours-and-minutes text.
            TodayWidgetTier.Tiny -> total(formatDurationMsCompact(context, summary.screenTimeMs))

            TodayWidgetTier.Total -> total(screenTime)

            TodayWidgetTier.Column -> column(parts)

            else -> full(tier, parts)
        }
        // The click is set on the frame's background, so the whole widget responds, apart from
        // rows that set their own intent.
        return style.frame(context, content).apply { setOnClickPendingIntent(android.R.id.background, open) }
    }

    /** Just the screen time, with its caption. */
    private fun total(screenTime: String) =
        RemoteViews(packageName, R.layout.widget_today_total).apply {
            setTextViewText(R.id.widget_today_screen_time, screenTime)
            bindCaption(this)
        }

    private fun column(parts: Set<TodayWidgetPart>) =
        RemoteViews(packageName, R.layout.widget_today_column).apply {
            bindStats(this, parts)
            // The column has a single comparison line, so vs-usual takes precedence over the
            // scroll comparison when both are chosen.
            val comparison = (vsUsual?.takeIf { TodayWidgetPart.VsUsual in parts } ?: comparison?.takeIf { TodayWidgetPart.ScrollComparison in parts })
            bindLine(this, R.id.widget_today_comparison, comparison)
        }

    private fun full(tier: TodayWidgetTier, parts: Set<TodayWidgetPart>): RemoteViews {
        // Only the Full and Tall tiers show the scroll comparison line.
        val showScrollComparison = tier == TodayWidgetTier.Full || tier == TodayWidgetTier.Tall
        // Slots left for list rows, used in order by the vs-usual line, then budgets, then apps.
        var free = listSlotsOf(tier)
        val vsUsualLine = vsUsual?.takeIf { TodayWidgetPart.VsUsual in parts && free > 0 }

        // Without list slots, the short vs-usual figure joins the stats row if it has a cell to spare
        // (the cell count includes the screen time).
        val statCells = listOf(TodayWidgetPart.Unlocks in parts && unlocks != null, TodayWidgetPart.Scrolled in parts).count { it } + 1
        // For example, screen time plus unlocks plus scrolled makes 3 cells, which fills every
        // tier except WideRow.
        val maxStatCells = if (tier == TodayWidgetTier.WideRow) 4 else 3
        // The short figure needs a tier with no list slots, while the vs-usual line needs at least
        // one, so at most one of them is shown. Checking free before it is reduced keeps this test
        // on the tier's own slot count.
        val vsUsualShort = this.vsUsualShort?.takeIf { TodayWidgetPart.VsUsual in parts && free == 0 && statCells < maxStatCells }
        if (vsUsualLine != null) free -= 1

        // Budgets are listed only on the taller tiers or when apps aren't chosen; they take the slots
        // first and apps (at most five) fill the rest.
        val budgetRows = if (TodayWidgetPart.Budgets in parts && (showScrollComparison || TodayWidgetPart.Apps !in parts)) {
            // free is never negative here, because the vs-usual line takes a slot only when free >
            // 0.
            budgets.take(free)
        } else {
            emptyList()
        }
        free -= budgetRows.size
        // For example, Tall has 7 slots; the vs-usual line and 2 budgets leave 4 rows for apps. On
        // Full, the vs-usual line and 4 budgets leave none.
        val appRows = if (TodayWidgetPart.Apps in parts) minOf(free, 5) else 0
        val comparisonLine = comparison?.takeIf { TodayWidgetPart.ScrollComparison in parts && showScrollComparison }

        return RemoteViews(packageName, R.layout.widget_today_full).apply {
            bindStats(this, parts)
            if (vsUsualShort != null) setTextViewText(R.id.widget_today_vs_usual_value, vsUsualShort)
            setViewVisibility(R.id.widget_today_vs_usual_group, visibleIf(vsUsualShort != null))
            bindLine(this, R.id.widget_today_vs_usual, vsUsualLine)

            // With a body below the stats the content starts at the top; bare stats are centered vertically.
            val hasBody = appRows > 0 || budgetRows.isNotEmpty() || comparisonLine != null
            setInt(R.id.widget_today_full, "setGravity", if (hasBody) Gravity.TOP else Gravity.CENTER_VERTICAL)
            setViewVisibility(R.id.widget_today_separator, visibleIf(hasBody))

            bindApps(this, appRows)
            bindBudgets(this, budgetRows)
            if (comparisonLine != null) setTextViewText(R.id.widget_today_comparison, comparisonLine)
            setViewVisibility(R.id.widget_today_comparison_group, visibleIf(comparisonLine != null))
        }
    }

    /** Number of list rows (budgets, apps and the vs-usual line) a tier has room for. */
    private fun listSlotsOf(tier: TodayWidgetTier) = when (tier) {
        TodayWidgetTier.Apps -> 3
        TodayWidgetTier.Full -> 5
        TodayWidgetTier.Tall -> 7
        else -> 0
    }

    /** Binds the stats row: screen time (with its caption) plus the chosen unlocks/scrolled cells. */
    private fun bindStats(views: RemoteViews, parts: Set<TodayWidgetPart>) {
        views.setTextViewText(R.id.widget_today_screen_time, screenTime)
        bindCaption(views)

        // Unlocks can be null even when chosen. The cell is then hidden.
        val showUnlocks = TodayWidgetPart.Unlocks in parts && unlocks != null
        if (showUnlocks) unlocks?.let { views.setTextViewText(R.id.widget_today_unlocks, it) }
        views.setViewVisibility(R.id.widget_today_unlocks_group, visibleIf(showUnlocks))

        val showScrolled = TodayWidgetPart.Scrolled in parts
        if (showScrolled) views.setTextViewText(R.id.widget_today_scrolled, scrolled)
        views.setViewVisibility(R.id.widget_today_scrolled_group, visibleIf(showScrolled))
    }

    /** Shows the caption while DetoxDroid runs and the off label otherwise. */
    private fun bindCaption(views: RemoteViews) {
        views.setViewVisibility(R.id.widget_today_caption, visibleIf(detoxDroidRunning))
        views.setViewVisibility(R.id.widget_today_off, visibleIf(!detoxDroidRunning))
    }

    /** Shows [text] in the line [viewId], or hides it when there's nothing to show. */
    private fun bindLine(views: RemoteViews, viewId: Int, text: String?) {
        if (text != null) views.setTextViewText(viewId, text)
        views.setViewVisibility(viewId, visibleIf(text != null))
    }

    /** Fills the app list with the [count] most-used apps; hides the list when [count] is 0. */
    private fun bindApps(views: RemoteViews, count: Int) {
        val rows = apps.take(count)
        // Clears any children the container already holds, so only the rows added below appear.
        views.removeAllViews(R.id.widget_today_apps)
        views.setViewVisibility(R.id.widget_today_apps, visibleIf(count > 0))
        // The placeholder appears only when app rows were allotted but there are no apps to fill
        // them.
        views.setViewVisibility(R.id.widget_today_apps_empty, visibleIf(count > 0 && rows.isEmpty()))
        // Set even while hidden. A positive leftOutMs selects the all-left-out message over the
        // no-apps one.
        views.setTextViewText(
            R.id.widget_today_apps_empty,
            context.getString(if (summary.leftOutMs > 0) R.string.widget_today_allLeftOut else R.string.widget_today_noApps),
        )
        for (app in rows) {
            val row = RemoteViews(packageName, R.layout.widget_today_app_row)
            // A missing bitmap keeps the layout's default image.
            if (app.icon != null) row.setImageViewBitmap(R.id.widget_today_app_icon, app.icon)
            row.setTextViewText(R.id.widget_today_app_name, app.label)
            row.setTextViewText(R.id.widget_today_app_time, app.time)
            // The bar's maximum is 100, matching sharePercent, which runs from 0 to 100.
            row.setProgressBar(R.id.widget_today_app_bar, 100, app.sharePercent, false)
            row.setOnClickPendingIntent(R.id.widget_today_app_row, MainActivity.openAppUsageIntent(context, app.packageName))
            views.addView(R.id.widget_today_apps, row)
        }
    }

    /** Fills the budget list; hides it when there are no rows. */
    private fun bindBudgets(views: RemoteViews, rows: List<BudgetLine>) {
        views.removeAllViews(R.id.widget_today_budgets)
        views.setViewVisibility(R.id.widget_today_budgets, visibleIf(rows.isNotEmpty()))
        for (line in rows) {
            val row = RemoteViews(packageName, R.layout.widget_today_budget_row)
            row.setImageViewResource(R.id.widget_today_budget_icon, line.iconRes)
            row.setTextViewText(R.id.widget_today_budget_name, line.name)
            row.setTextViewText(R.id.widget_today_budget_left, line.budget.leftText(context))
            // The bar shows the budget's remaining share, e.g. 15 min left of 60 min allowed gives
            // 25.
            row.setProgressBar(R.id.widget_today_budget_bar, 100, (line.budget.leftMs * 100 / line.budget.allowedMs).toInt(), false)
            row.setOnClickPendingIntent(R.id.widget_today_budget_row, MainActivity.openGroupIntent(context, line.budget.groupId))
            views.addView(R.id.widget_today_budgets, row)
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden parts take no space in the layout.
     */
    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    private companion object {
        /** Displayed app icon edge in dp. */
        const val APP_ICON_SIZE_DP = 20
    }

    private class AppLine(val packageName: String, val label: String, val time: String, val icon: Bitmap?, val sharePercent: Int)

    private class BudgetLine(@DrawableRes val iconRes: Int, val name: String, val budget: TodaySummary.Budget)
}
