package com.dorvorix.digitaldetox.widgets.today

import android.appwidget.AppWidgetProvider
import android.content.Context
import com.dorvorix.digitaldetox.system_integration.TodaySummary

// Temporary, until issue 12.
class TodayWidgetProvider : AppWidgetProvider() {
    companion object {
        suspend fun update(context: Context, appWidgetIds: IntArray, summary: TodaySummary) {}
    }
}
