package com.dorvorix.digitaldetox.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.SizeF
import androidx.annotation.StringRes
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/** A piece of a widget the user can show or hide, labelled in the style screen. */
interface WidgetPart {
    @get:StringRes
    val labelRes: Int
}

/** Runs the widgets' updates for as long as the process lives; a failing update is only logged. */
val widgetScope: CoroutineScope = CoroutineScope(
    SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, ex -> Timber.e(ex, "Widget update failed") },
)

/**
 * Runs [block] in [widgetScope] and keeps the broadcast alive until it is done. Outside a
 * broadcast there is nothing to keep alive.
 */
fun BroadcastReceiver.launchAsync(block: suspend CoroutineScope.() -> Unit) {
    val pending: BroadcastReceiver.PendingResult? = goAsync()
    widgetScope.launch {
        try {
            block()
        } finally {
            pending?.finish()
        }
    }
}

/** The widget this activity configures, or null when the intent names none. */
fun Activity.configuredAppWidgetId(): Int? =
    intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        ?.takeIf { it != AppWidgetManager.INVALID_APPWIDGET_ID }

/** Tells the host that the widget is configured, so it is placed. */
fun Activity.setConfiguredResult(appWidgetId: Int) {
    setResult(Activity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
}

/**
 * The widget's size in dp as the host reports it (its width and height in portrait), or null
 * before the host has reported one.
 */
fun AppWidgetManager.sizeDpOf(appWidgetId: Int): SizeF? {
    val options = getAppWidgetOptions(appWidgetId)
    val width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
    val height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
    return if (width > 0 && height > 0) SizeF(width.toFloat(), height.toFloat()) else null
}

/** Calls [onChange] each time the locale or the display density changes, for as long as the process lives. */
fun Context.onLocaleOrDensityChanged(onChange: () -> Unit) {
    val app = applicationContext
    var last = Configuration(app.resources.configuration)
    app.registerComponentCallbacks(object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            val changed = newConfig.locales != last.locales || newConfig.densityDpi != last.densityDpi
            last = Configuration(newConfig)
            if (changed) onChange()
        }

        override fun onLowMemory() {}
    })
}
