/*
 * Maps each gate step to the title string, icon and color used to show it, through three extension
 * properties that each switch over every Step value.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contrast
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SwipeVertical
import androidx.compose.ui.graphics.vector.ImageVector
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.rules.Step

/** Copy key for a gate step. */
val Step.titleRes: Int
    get() = when (this) {
        // With no else branch, adding a Step value stops compilation here until it gets a title.
        Step.WAIT -> R.string.ruleGroups_step_wait
        Step.GRAY -> R.string.ruleGroups_step_gray
        Step.SCROLL_BREAK -> R.string.ruleGroups_step_scrollBreak
        Step.LOCK -> R.string.ruleGroups_step_lock
    }

/** The step's glyph. */
val Step.icon: ImageVector
    get() = when (this) {
        // Returns a vector directly, not a resource id like the other two properties.
        Step.WAIT -> Icons.Filled.HourglassTop
        Step.GRAY -> Icons.Filled.Contrast
        Step.SCROLL_BREAK -> Icons.Filled.SwipeVertical
        Step.LOCK -> Icons.Filled.Lock
    }

/** The step's color resource. */
val Step.colorRes: Int
    get() = when (this) {
        // This is a color resource id, so callers still resolve it to a color.
        Step.WAIT -> R.color.yellow
        Step.GRAY -> R.color.purple
        Step.SCROLL_BREAK -> R.color.orange
        Step.LOCK -> R.color.pink
    }
