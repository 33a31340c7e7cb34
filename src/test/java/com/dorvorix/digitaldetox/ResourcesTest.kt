/*
 * Checks that resources resolve through their R ids under Robolectric: a formatted string, a
 * plural, a theme attribute resolved to a colour, and a widget row layout applied from RemoteViews
 * with a themed context.
 */
package com.dorvorix.digitaldetox

import android.app.Application
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RemoteViews
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The resources aapt compiled answer to R.java's fixed ids. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun stringsPluralsColoursAndStylesResolveByRJavaIds() {
        assertEquals("Version 3.1.0", context.getString(R.string.about_version, BuildConfig.VERSION_NAME))
        assertEquals(
            "2 more taps…",
            context.resources.getQuantityString(R.plurals.about_version_tapsLeft, 2, 2)
        )
        val dark = ContextThemeWrapper(context, R.style.WidgetTheme_Dark)
        // The TypedArray comes from a pool, hence recycle below. getColor returns the default 0
        // only if the theme leaves widgetSurface unset.
        val surface = dark.obtainStyledAttributes(intArrayOf(R.attr.widgetSurface))
        assertEquals(context.getColor(R.color.widget_dark_surface), surface.getColor(0, 0))
        surface.recycle()
    }

    @Test
    fun widgetLayoutInflatesIntoRemoteViews() {
        val views = RemoteViews(context.packageName, R.layout.widget_today_app_row)
        views.setTextViewText(R.id.widget_today_app_name, "Browser")
        views.setProgressBar(R.id.widget_today_app_bar, 100, 40, false)
        val themed = ContextThemeWrapper(context, R.style.WidgetTheme_Light)
        // apply inflates the layout into a parent under the light theme and replays the text and
        // progress actions on the new views, so the views are read back as a widget host would
        // show them.
        val root = views.apply(themed, FrameLayout(themed))
        assertEquals("Browser", root.findViewById<TextView>(R.id.widget_today_app_name)!!.text.toString())
        assertTrue(root.findViewById<ProgressBar>(R.id.widget_today_app_bar)!!.progress == 40)
    }
}
