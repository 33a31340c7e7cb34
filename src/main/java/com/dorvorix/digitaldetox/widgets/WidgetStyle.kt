package com.dorvorix.digitaldetox.widgets

import android.content.Context
import android.widget.RemoteViews
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.theme.AppearanceSettings

/**
 * How a home-screen widget is rendered: the theme of its chrome and the opacity of its background.
 * [backgroundOpacity] is a percentage (0–100).
 */
data class WidgetStyle(
    val theme: AppearanceSettings.ThemeMode,
    val backgroundOpacity: Int,
) {
    /** Wraps the widget [content] in this style's themed frame and returns the update. */
    fun frame(context: Context, content: RemoteViews): RemoteViews =
        RemoteViews(context.packageName, frameLayout()).apply {
            setImageViewResource(R.id.widget_frame_background, R.drawable.widget_background)
            // Maps the percentage to a 0–255 alpha with integer division, so 50 becomes 127.
            setInt(R.id.widget_frame_background, "setImageAlpha", backgroundOpacity * 255 / 100)
            // Clears any children the frame layout declares, so content is its only child.
            removeAllViews(R.id.widget_frame_content)
            addView(R.id.widget_frame_content, content)
        }

    /**
     * This when must cover every ThemeMode, so a new entry needs its own frame layout.
     */
    private fun frameLayout(): Int = when (theme) {
        AppearanceSettings.ThemeMode.SYSTEM -> R.layout.widget_frame_system
        AppearanceSettings.ThemeMode.LIGHT -> R.layout.widget_frame_light
        AppearanceSettings.ThemeMode.DARK -> R.layout.widget_frame_dark
    }

    companion object {
        const val OPACITY_STEP = 10
    }
}
