/*
 * Maps a list position to an accent color pair, wrapping around the list.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule

import androidx.compose.ui.graphics.Color

internal class AccentPicker(private val accents: List<Pair<Color, Color>>) :
    (Int) -> Pair<Color, Color> {
    /**
     * With 3 pairs, index 4 gives accents[1].
     */
    override fun invoke(i: Int) = accents[i % accents.size]
}
