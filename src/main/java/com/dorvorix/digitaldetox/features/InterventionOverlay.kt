package com.dorvorix.digitaldetox.features

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.ContextThemeWrapper
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvorix.digitaldetox.R
import timber.log.Timber

/**
 * A full-screen intervention over the app in front, drawn with the overlay permission: a title,
 * some lines of text and buttons, in the intervention theme. One instance shows one overlay.
 */
internal class InterventionOverlay {
    private var view: View? = null

    /** The app or website entry the overlay shows for, or null while hidden. */
    var shownFor: String? = null
        private set

    fun show(context: Context, shownFor: String, title: String, lines: List<String>, buttons: List<Pair<String, () -> Unit>>) {
        hide(context)
        val themed = ContextThemeWrapper(context.applicationContext, R.style.Theme_DetoxDroid_Intervention)
        val padding = (24 * themed.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(themed).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.BLACK)
            setPadding(padding, padding, padding, padding)
            addView(TextView(themed).apply {
                text = title
                textSize = 24f
                gravity = Gravity.CENTER
            })
            lines.forEach { line ->
                addView(TextView(themed).apply {
                    text = line
                    gravity = Gravity.CENTER
                    setPadding(0, padding / 2, 0, 0)
                })
            }
            buttons.forEach { (label, action) ->
                addView(Button(themed).apply {
                    text = label
                    setOnClickListener { action() }
                })
            }
        }
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.OPAQUE
        )
        // Without the overlay permission the window is refused; the app then stays as it is.
        runCatching { windowManager(context).addView(layout, params) }
            .onSuccess {
                view = layout
                this.shownFor = shownFor
            }
            .onFailure { Timber.w(it, "Could not show the intervention for %s", shownFor) }
    }

    fun hide(context: Context) {
        view?.let { runCatching { windowManager(context).removeView(it) } }
        view = null
        shownFor = null
    }

    private fun windowManager(context: Context) =
        context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
}
