package com.dorvorix.digitaldetox.util

import android.content.Context
import android.util.DisplayMetrics
import androidx.annotation.StringRes
import com.dorvorix.digitaldetox.R
import java.util.Locale

/** Formats a distance in metres, switching to kilometres from 1000 m upward. */
fun formatDistance(context: Context, meters: Double): String =
    if (meters >= 1000.0) {
        // A Double is passed here, e.g. 1500.0 m becomes 1.5, so the resource's placeholder has to
        // accept a floating-point value.
        context.getString(R.string.distance_kilometers, meters / 1000.0)
    } else {
        // toInt truncates toward zero, so 999.9 m shows as 999 m and never rounds up to 1000 m.
        context.getString(R.string.distance_meters, meters.toInt())
    }

/** Describes the distance relative to a landmark or a floor count, or null if there is no comparison. */
fun scrollComparisonText(context: Context, meters: Double): String? =
    when (val comparison = DistancePerspective.comparisonFor(meters)) {
        is DistancePerspective.Comparison.Landmark -> context.getString(
            R.string.usageStats_odometer_comparison,
            formatMultiplier(comparison.multiplier),
            context.getString(comparison.nameRes),
        )

        is DistancePerspective.Comparison.Floors -> context.getString(
            R.string.usageStats_odometer_floors,
            comparison.floors,
        )

        null -> null
    }

/** Whole numbers from 10 upward, one decimal place below. */
private fun formatMultiplier(multiplier: Double): String =
    if (multiplier >= 10.0) {
        String.format(Locale.getDefault(), "%.0f", multiplier)
    } else {
        // The default locale picks the decimal separator, so 3.46 shows as "3.5", while 12.46
        // shows as "12" above.
        String.format(Locale.getDefault(), "%.1f", multiplier)
    }

/** Puts a scrolled distance next to something of that size. */
object DistancePerspective {

    sealed interface Comparison {
        /** About [multiplier] times the landmark named by [nameRes]. */
        data class Landmark(val multiplier: Double, @StringRes val nameRes: Int) : Comparison

        /** As high as [floors] floors of a building. */
        data class Floors(val floors: Int) : Comparison
    }

    private const val FLOOR_METERS = 3.0

    /** Landmarks by their height or length in metres, the smallest first. */
    private val landmarks = listOf(
        93.0 to R.string.landmark_statueOfLiberty,
        330.0 to R.string.landmark_eiffelTower,
        443.0 to R.string.landmark_empireState,
        828.0 to R.string.landmark_burjKhalifa,
        8_849.0 to R.string.landmark_mountEverest,
        42_195.0 to R.string.landmark_marathon,
    )

    /** The largest landmark [meters] reaches, floors below the smallest, or null below one floor. */
    fun comparisonFor(meters: Double): Comparison? {
        if (meters < FLOOR_METERS) return null
        val (size, nameRes) = landmarks.lastOrNull { meters >= it.first }
            ?: return Comparison.Floors((meters / FLOOR_METERS).toInt())
        return Comparison.Landmark(meters / size, nameRes)
    }

    /** The length of [pixels] on the screen, in metres. */
    fun pixelsToMeters(pixels: Long, metrics: DisplayMetrics): Double = pixels / metrics.ydpi * METERS_PER_INCH

    private const val METERS_PER_INCH = 0.0254
}
