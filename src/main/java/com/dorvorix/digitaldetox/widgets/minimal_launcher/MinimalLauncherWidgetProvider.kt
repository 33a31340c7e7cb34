package com.dorvorix.digitaldetox.widgets.minimal_launcher

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.util.SizeF
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.DisableAppsFeature
import com.dorvorix.digitaldetox.system_integration.ScreenTimeSurfaces
import com.dorvorix.digitaldetox.ui.theme.AppearanceSettings
import com.dorvorix.digitaldetox.util.toHrMinString
import com.dorvorix.digitaldetox.widgets.WidgetSettingsStore
import com.dorvorix.digitaldetox.widgets.WidgetStyle
import com.dorvorix.digitaldetox.widgets.launchAsync
import com.dorvorix.digitaldetox.widgets.onLocaleOrDensityChanged
import com.dorvorix.digitaldetox.widgets.sizeDpOf
import com.dorvorix.digitaldetox.widgets.widgetScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The Minimal Launcher widget - a list of selected apps, shown by name, that launch on tap.
 * Depending on the enabled parts, each row also shows today's screen time of its app, and
 * blocked apps are dimmed.
 */
class MinimalLauncherWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        launchAsync { update(context, appWidgetIds) }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        launchAsync { update(context, intArrayOf(appWidgetId)) }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        launchAsync {
            WidgetSettingsStore.delete(appWidgetIds)
            appWidgetIds.forEach { MinimalLauncherWidgetConfigRepository.delete(it) }
        }
    }

    companion object {
        /** Serializes the rebuilding of the widgets' views. */
        internal val updateLock = Mutex()

        /** The size a fresh placement reports before its options exist. */
        val UNKNOWN_SIZE_DP = SizeF(180f, 120f)

        val defaultStyle = WidgetStyle(AppearanceSettings.ThemeMode.DARK, 0)

        /** The smallest size the names are shrunk to while fitting them into their rows. */
        private const val MIN_TEXT_SP = 14f

        /** Usage below this is not shown. */
        private const val MINUTE_MS = 60_000L

        /** Horizontal space of a row that is not available to its text. */
        private const val LINE_INSET_DP = 36f

        /** Between the name and its time. */
        private const val TIME_GAP_DP = 6f

        /**
         * Updates every instance now, and again whenever packages change or the locale or
         * display density changes.
         */
        fun start(context: Context) {
            // The receiver and callback outlive this call, so they hold the application context
            // rather than the one passed in.
            val appContext = context.applicationContext
            updateAll(appContext)
            // Installs, removals and changes of packages alter which apps are launchable.
            val packageReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    updateAll(appContext)
                }
            }
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                addAction(Intent.ACTION_PACKAGE_CHANGED)
                // Package broadcasts carry a package: URI, so without this data scheme the filter
                // matches none of them.
                addDataScheme("package")
            }
            appContext.registerReceiver(packageReceiver, filter)
            appContext.onLocaleOrDensityChanged { updateAll(appContext) }
        }

        /**
         * Updates every instance of the widget.
         */
        fun updateAll(context: Context) {
            widgetScope.launch { update(context, widgetIds(context)) }
        }

        internal fun widgetIds(context: Context): IntArray =
            AppWidgetManager.getInstance(context).getAppWidgetIds(
                ComponentName(context, MinimalLauncherWidgetProvider::class.java)
            )

        /**
         * With no saved parts, none are enabled, so such an instance is left out of liveWidgetIds.
         */
        suspend fun loadParts(appWidgetId: Int): Set<MinimalLauncherWidgetPart> = WidgetSettingsStore.loadParts(
            appWidgetId,
            MinimalLauncherWidgetPart.entries,
            emptySet(),
        )

        /**
         * The instances that have at least one part enabled.
         */
        suspend fun liveWidgetIds(context: Context): IntArray =
            widgetIds(context).filter { loadParts(it).isNotEmpty() }.toIntArray()

        /** Rebuilds and pushes the views of the given instances. */
        suspend fun update(context: Context, appWidgetIds: IntArray) {
            withContext(Dispatchers.Default) {
                // Runs rebuilds one after another, so overlapping triggers (broadcasts, onUpdate,
                // option changes) never interleave their updateAppWidget calls.
                updateLock.withLock {
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    appWidgetIds.forEach {
                        appWidgetManager.updateAppWidget(it, savedViews(context, appWidgetManager, it))
                    }
                }
            }
        }

        /**
         * Builds the views of one instance from its saved selection, parts and style.
         */
        internal suspend fun savedViews(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
        ): RemoteViews {
            val selection = withContext(Dispatchers.IO) { MinimalLauncherWidgetConfigRepository.getSelectedAppsAsync(appWidgetId) }
            val launchable = withContext(Dispatchers.IO) { loadLaunchableApps(context, selection) }

            // Blank or whitespace-only custom labels count as none, so the app name is shown
            // instead. If a package appears twice, the last entry's label wins.
            val customLabels = selection.associate { it.packageName to it.customLabel?.trim()?.takeIf(String::isNotBlank) }

            // Fetched once, not per row.
            val parts = loadParts(appWidgetId)
            // usedMs is null when the part is off, and 0 when there is no usage data. The time is
            // hidden in both cases, since 0 is under a minute.
            val usageMap = if (MinimalLauncherWidgetPart.TimeToday in parts) {
                ScreenTimeSurfaces.current(context)?.screenTimeByPackage ?: emptyMap()
            } else {
                emptyMap()
            }
            val dimmed = if (MinimalLauncherWidgetPart.DimBlocked in parts) DisableAppsFeature.blockedApps() else emptySet()

            val items = launchable.map { app ->
                MinimalLauncherWidgetItem(
                    packageName = app.packageName,
                    label = customLabels[app.packageName] ?: app.appName,
                    usedMs = if (MinimalLauncherWidgetPart.TimeToday in parts) usageMap[app.packageName] ?: 0L else null,
                    blocked = app.packageName in dimmed,
                )
            }

            // Falls back to a default size when the launcher reports none.
            val bounds = appWidgetManager.sizeDpOf(appWidgetId) ?: UNKNOWN_SIZE_DP

            return buildViews(context, appWidgetId, items, bounds, WidgetSettingsStore.loadStyle(appWidgetId, defaultStyle), interactive = true)
        }

        /**
         * Lays the rows out across [sizeDp]: the text size follows from the row height and is
         * shrunk until every name fits beside its time.
         */
        fun buildViews(
            context: Context,
            appWidgetId: Int,
            items: List<MinimalLauncherWidgetItem>,
            sizeDp: SizeF,
            style: WidgetStyle,
            interactive: Boolean,
        ): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.widget_minimal_launcher)

            if (interactive) {
                // Tapping the empty state opens the configuration.
                views.setOnClickPendingIntent(
                    R.id.widget_minimal_launcher_empty,
                    Intent(context, MinimalLauncherWidgetConfigureActivity::class.java)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        .let {
                            // The request code is the widget id, so each instance keeps its own
                            // EXTRA_APPWIDGET_ID instead of sharing one updated PendingIntent.
                            PendingIntent.getActivity(
                                context,
                                appWidgetId,
                                it,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                            )
                        },
                )
            }
            views.removeAllViews(R.id.widget_minimal_launcher_items_container)

            // The empty state still gets the style frame. No rows are added.
            if (items.isEmpty()) {
                views.setViewVisibility(R.id.widget_minimal_launcher_empty, View.VISIBLE)
                return style.frame(context, views)
            }
            views.setViewVisibility(R.id.widget_minimal_launcher_empty, View.GONE)

            // Usage below a minute is not shown.
            val timeByIndex = items.map { item ->
                item.usedMs?.takeIf { it >= MINUTE_MS }?.toDuration(DurationUnit.MILLISECONDS)?.toHrMinString(context)
            }

            // items is non-empty here because of the early return above, so this never divides by
            // zero. For example, 120dp across 4 rows gives 30dp rows and a candidate of 0.55 * 30
            // = 16.5sp, clamped to 14..42.
            val rowHeightDp = sizeDp.height / items.size
            // The largest text size the row height allows.
            val candidateSp = (rowHeightDp * 0.55f).coerceIn(MIN_TEXT_SP, 42f)
            // At 180dp wide this leaves 144dp. Below 36dp it goes negative, no row fits, and the
            // size falls to MIN_TEXT_SP.
            val textWidthPx = context.px(sizeDp.width - LINE_INSET_DP, TypedValue.COMPLEX_UNIT_DIP)
            // Only rows with a time have to share their width, so without any the candidate stands.
            val textSizeSp = if (timeByIndex.any { it != null }) {
                // Fitting is skipped when no row has a time, because a name alone is only bounded
                // by its own max width.
                fittingTextSizeSp(context, items.map { it.label }, timeByIndex, textWidthPx, candidateSp)
            } else {
                candidateSp
            }
            // textSizeSp never exceeds candidateSp, so the weight sum set below is at least items.size.
            // For example, 4 rows at candidate 30 fitted down to 20 give 4 * 30 / 20 = 6. When no
            // shrinking was needed it equals the row count.
            val measure = LineMeasure(context, textSizeSp)

            // Rows shrink in proportion to how far the text was shrunk below the candidate size.
            views.setFloat(
                R.id.widget_minimal_launcher_items_container,
                "setWeightSum",
                items.size * candidateSp / textSizeSp,
            )

            items.forEachIndexed { index, item ->
                val row = RemoteViews(
                    context.packageName,
                    if (item.blocked) R.layout.widget_minimal_launcher_item_dimmed else R.layout.widget_minimal_launcher_item,
                )
                row.setTextViewText(R.id.widget_minimal_launcher_item_text, item.label)
                row.setTextViewTextSize(R.id.widget_minimal_launcher_item_text, TypedValue.COMPLEX_UNIT_SP, textSizeSp)

                val time = timeByIndex[index]
                // Visibility is set either way, so a row never depends on the layout's default for
                // the time view.
                row.bindTime(time, timeSizeSpFor(textSizeSp))
                // Keeps room for the time beside the name.
                time?.let {
                    // Clamped at zero so an overly wide time can't produce a negative max width.
                    row.setInt(
                        R.id.widget_minimal_launcher_item_text,
                        "setMaxWidth",
                        (textWidthPx - measure.timeWidthPx(it)).toInt().coerceAtLeast(0),
                    )
                }

                if (interactive) {
                    launchPendingIntent(context, appWidgetId, index, item)?.let {
                        row.setOnClickPendingIntent(R.id.widget_minimal_launcher_item_container, it)
                    }
                }
                views.addView(R.id.widget_minimal_launcher_items_container, row)
            }
            return style.frame(context, views)
        }

        /** Shows the time, or hides its view when there is none. */
        private fun RemoteViews.bindTime(time: String?, sizeSp: Float) {
            if (time != null) {
                setTextViewText(R.id.widget_minimal_launcher_item_time, time)
                setTextViewTextSize(R.id.widget_minimal_launcher_item_time, TypedValue.COMPLEX_UNIT_SP, sizeSp)
            }
            setViewVisibility(R.id.widget_minimal_launcher_item_time, if (time != null) View.VISIBLE else View.GONE)
        }

        /**
         * Half the name size, clamped to 11..18. For example, 14 gives 11, 30 gives 15, and 42
         * gives 18.
         */
        private fun timeSizeSpFor(textSizeSp: Float): Float =
            (textSizeSp * 0.5f).coerceIn(11f, 18f)

        /**
         * The biggest size at which every row keeps its name and its time together within
         * [lineWidthPx], but not below [MIN_TEXT_SP].
         */
        private fun fittingTextSizeSp(
            context: Context,
            labels: List<String>,
            times: List<String?>,
            lineWidthPx: Float,
            maxSp: Float,
        ): Float {
            var candidate = maxSp
            // Steps down 1sp at a time from maxSp, so fractional sizes are kept: 16.5 tries 16.5,
            // 15.5 and 14.5, then returns 14. maxSp is never below 14 (it is clamped by the
            // caller), so the result never drops below MIN_TEXT_SP.
            while (candidate > MIN_TEXT_SP) {
                val measure = LineMeasure(context, candidate)
                // One row that does not fit shrinks every row, because all rows share one size.
                // Rows without a time still have to fit their name alone.
                val fits = labels.indices.all { index ->
                    val time = times[index]
                    val timeWidth = if (time != null) measure.timeWidthPx(time) else 0f
                    measure.nameWidthPx(labels[index]) + timeWidth <= lineWidthPx
                }
                if (fits) return candidate
                candidate -= 1f
            }
            return MIN_TEXT_SP
        }

        private fun Context.px(value: Float, complexUnit: Int) =
            TypedValue.applyDimension(complexUnit, value, resources.displayMetrics)

        /** Paints for measuring a row's name and time at one text size. */
        private class LineMeasure(private val context: Context, textSizeSp: Float) {
            private val namePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                textSize = context.px(textSizeSp, TypedValue.COMPLEX_UNIT_SP)
            }
            private val timePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = context.px(timeSizeSpFor(textSizeSp), TypedValue.COMPLEX_UNIT_SP)
            }

            fun nameWidthPx(label: String) = namePaint.measureText(label)

            // Includes the gap before the time, so fitting and the name's max width both reserve
            // it.
            fun timeWidthPx(time: String) = context.px(TIME_GAP_DP, TypedValue.COMPLEX_UNIT_DIP) + timePaint.measureText(time)
        }

        /**
         * Tapping a row hands off to the launch intent of its package, if it has one.
         */
        private fun launchPendingIntent(
            context: Context,
            appWidgetId: Int,
            index: Int,
            item: MinimalLauncherWidgetItem,
        ): PendingIntent? {
            // Packages without a launch intent get a row that does nothing on tap.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(item.packageName) ?: return null
            // The request code is appWidgetId * 1000 + index, so widget 7 row 3 gets 7003. Codes
            // stay distinct per widget only while a widget has fewer than 1000 rows.
            // FLAG_UPDATE_CURRENT would otherwise let one row's PendingIntent replace another's
            // launch intent.
            return PendingIntent.getActivity(
                context,
                // A request code per widget and row.
                appWidgetId * 1000 + index,
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }
    }
}
