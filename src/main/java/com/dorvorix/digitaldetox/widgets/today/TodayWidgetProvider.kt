package com.dorvorix.digitaldetox.widgets.today

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Bundle
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.ScreenTimeSurfaces
import com.dorvorix.digitaldetox.system_integration.TodaySummary
import com.dorvorix.digitaldetox.ui.theme.AppearanceSettings
import com.dorvorix.digitaldetox.widgets.WidgetSettingsStore
import com.dorvorix.digitaldetox.widgets.WidgetStyle
import com.dorvorix.digitaldetox.widgets.launchAsync
import com.dorvorix.digitaldetox.widgets.sizeDpOf

/**
 * The "Today" widget.
 *
 * On API 31+ the layout is chosen through [TodayWidgetViews]'s responsive
 * mapping; on older APIs one tier is picked per widget from its reported size.
 */
class TodayWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Does not render here: it refreshes the summary, which triggers rendering. Application
        // context is used because the async work can outlive this broadcast.
        launchAsync { ScreenTimeSurfaces.refresh(context.applicationContext) }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        // API 31+ resizes re-render through the responsive `RemoteViews` map, so
        // only older APIs redraw the resized widget here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) return
        // Redraws only the resized widget, not every instance.
        launchAsync { ScreenTimeSurfaces.redraw(context.applicationContext, intArrayOf(appWidgetId)) }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Drops stored style and parts for the removed widgets.
        launchAsync { WidgetSettingsStore.delete(appWidgetIds) }
    }

    companion object {
        /** Out of the box the widget follows the device theme. */
        val defaultStyle: WidgetStyle = WidgetStyle(AppearanceSettings.ThemeMode.SYSTEM, 100)

        /** Every part on. */
        val defaultParts: Set<TodayWidgetPart> = TodayWidgetPart.all

        /**
         * All placed instances of this provider. Empty when none are on a home screen.
         */
        fun widgetIds(context: Context): IntArray =
            AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, TodayWidgetProvider::class.java))

        suspend fun loadParts(appWidgetId: Int): Set<TodayWidgetPart> =
            WidgetSettingsStore.loadParts(appWidgetId, TodayWidgetPart.entries, defaultParts)

        /**
         * Renders every widget. On API 31+ each distinct style and parts
         * combination shares one responsive [RemoteViews]; on older APIs each
         * widget gets the tier that fits its reported size.
         */
        suspend fun update(context: Context, appWidgetIds: IntArray, summary: TodaySummary) {
            val manager = AppWidgetManager.getInstance(context)
            // The views also depend on whether the accessibility service is currently running.
            val views = TodayWidgetViews(context, summary, DetoxDroidAccessibilityService.instance != null)
            // Group by style *and parts* (both per-widget settings) so each group
            // shares one RemoteViews.
            val groups = appWidgetIds
                .groupBy { WidgetSettingsStore.loadStyle(it, defaultStyle) to loadParts(it) }
            // Widgets with equal settings share one key, so they are rendered from one views
            // object.
            groups.forEach { (group, ids) ->
                val (style, parts) = group
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // A single call covers every id in the group, and the launcher picks the size
                    // mapping.
                    manager.updateAppWidget(ids.toIntArray(), views.responsive(style, parts))
                } else {
                    ids.forEach { id ->
                        val dp = manager.sizeDpOf(id)
                        // With no reported size, the smallest layout is used so the content never
                        // overflows.
                        val tier = if (dp != null) TodayWidgetTier.pick(dp.width, dp.height) else TodayWidgetTier.Tiny
                        manager.updateAppWidget(id, views.build(tier, style, parts))
                    }
                }
            }
        }
    }
}
