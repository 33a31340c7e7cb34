/*
 * Picks the one status line, icon, emphasis flag and optional highlight color that a rule group
 * shows in the rule-groups list. The companion factory walks a fixed priority order and returns at
 * the first match: the group switch, the emergency brake, the schedule, the budget and then the
 * configured steps, so a higher check hides every lower one. It reads live shared state from
 * EmergencyBrakeFeature and GroupBudgets at call time, so callers must call it again to refresh
 * the status.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contrast
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SwipeVertical
import androidx.compose.ui.graphics.vector.ImageVector

import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.rules.BrakeMode
import com.dorvorix.digitaldetox.rules.GroupBudgets
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.ui.screens.schedule.ScheduleStatus
import com.dorvorix.digitaldetox.ui.screens.schedule.momentText
import com.dorvorix.digitaldetox.ui.screens.schedule.scheduleStatus

import java.time.LocalDateTime
import java.util.Locale

/**
 * The live status shown for a group:
 *  - off right now,
 *  - the budget left today or used up,
 *  - locked,
 *  - turned gray,
 *  - what happens on opening ("wait X" / "scroll breaks" / no steps).
 *
 * [strong] marks a status that is in effect; [colorRes] is its highlight color, if any.
 */
class GroupStatus(
    val text: String,
    val icon: ImageVector?,
    val strong: Boolean,
    val colorRes: Int? = null
) {
    companion object {
        /**
         * The time passed as now only feeds the schedule check and its "off until" text; the brake
         * and budget lookups always use their current state.
         */
        fun of(
            context: Context,
            group: RuleGroup,
            now: LocalDateTime = LocalDateTime.now()
        ): GroupStatus {
            // The group switch overrides everything: a disabled group is off.
            if (!group.isEnabled) {
                return GroupStatus(
                    text = context.getString(R.string.state_off),
                    icon = Icons.Default.PauseCircle,
                    strong = false
                )
            }

            // While the emergency brake is braking, groups that react to it show the brake.
            if (EmergencyBrakeFeature.isBraking && group.brakeMode != BrakeMode.AS_USUAL) {
                return GroupStatus(
                    text = context.getString(R.string.feature_brake_shortcut),
                    icon = if (group.brakeMode == BrakeMode.LOCK) Icons.Default.Lock
                    else Icons.Default.Contrast,
                    strong = true,
                    colorRes = R.color.blue
                )
            }

            // Outside the group's active times: off, with the moment it turns back on
            // if the schedule knows it.
            if (!group.isActiveAt(now)) {
                // The safe cast gives null for any other ScheduleStatus, and a null until falls
                // back to the plain off text.
                val until = (group.scheduleRules.scheduleStatus(now) as?
                        ScheduleStatus.InactiveUntil)?.until
                return GroupStatus(
                    text = if (until != null)
                        context.getString(R.string.ruleGroups_status_offUntil,
                            momentText(until, now, Locale.getDefault()))
                    else context.getString(R.string.state_off),
                    icon = Icons.Default.Schedule,
                    strong = false
                )
            }

            if (group.hasBudget) {
                // A missing value counts as zero left, which sends the group to the used-up
                // branches below.
                val leftMs = GroupBudgets.leftMs(group) ?: 0L
                // Rounding up keeps any positive remainder from showing as zero: 61,000 ms gives
                // (61,000 + 59,999) / 60,000 = 2 minutes, 60,000 ms gives 1, and 1 ms also gives
                // 1.
                val leftMinutes = (leftMs + 59_999L) / 60_000L // round up to whole minutes
                // Zero or negative time left counts as used up, so the rounded value is never
                // shown for it.
                if (leftMs > 0L) {
                    val gray = GroupBudgets.isGrayReached(group)
                    // The rounded minutes go back in as milliseconds, so the text shows whole
                    // minutes, not the raw remainder.
                    return GroupStatus(
                        text = context.getString(
                            R.string.today_budget_left,
                            GroupTexts.duration(context, leftMinutes * 60_000L)
                        ),
                        // Highlighted once the gray threshold is reached.
                        icon = if (gray) Icons.Default.Contrast else null,
                        strong = gray,
                        colorRes = if (gray) R.color.purple else null
                    )
                }
                // Budget used up: show the step that applies.
                if (group.locks && group.canHoldBackApps) {
                    // Lock outranks gray when both are set, and it applies only if the group can
                    // hold back apps; otherwise a locking group falls through to gray or used up.
                    return GroupStatus(
                        text = context.getString(R.string.ruleGroups_status_locked),
                        icon = Icons.Default.Lock,
                        strong = true,
                        colorRes = R.color.pink
                    )
                }
                if (group.grays) {
                    return GroupStatus(
                        text = context.getString(R.string.ruleGroups_status_gray),
                        icon = Icons.Default.Contrast,
                        strong = true,
                        colorRes = R.color.purple
                    )
                }
                // Within the budget branch, wait and scroll-break steps are never shown, because
                // every path here returns before reaching them.
                return GroupStatus(
                    text = context.getString(R.string.ruleGroups_status_usedUp),
                    icon = null,
                    strong = false
                )
            }

            // No budget set: fall back to the remaining steps.
            if (group.locks && group.canHoldBackApps) {
                // Without a budget, the same lock-before-gray order applies, with each step in
                // effect at all times instead of only after the budget runs out.
                return GroupStatus(
                    text = context.getString(R.string.ruleGroups_status_locked),
                    icon = Icons.Default.Lock,
                    strong = true,
                    colorRes = R.color.pink
                )
            }
            if (group.grays) {
                return GroupStatus(
                    text = context.getString(R.string.ruleGroups_status_gray),
                    icon = Icons.Default.Contrast,
                    strong = true,
                    colorRes = R.color.purple
                )
            }
            // Only one step is shown even when several are set: waiting outranks scroll breaks,
            // and both rank below lock and gray.
            if (group.waits) {
                // The configured wait in milliseconds is formatted as seconds for the text.
                return GroupStatus(
                    text = context.getString(
                        R.string.ruleGroups_status_wait,
                        GroupTexts.seconds(context, group.waitBeforeOpeningMs)
                    ),
                    icon = Icons.Default.HourglassTop,
                    strong = true,
                    colorRes = R.color.yellow
                )
            }
            if (group.breaksScrolling) {
                return GroupStatus(
                    text = context.getString(R.string.ruleGroups_status_scrollBreaks),
                    icon = Icons.Default.SwipeVertical,
                    strong = true,
                    colorRes = R.color.orange
                )
            }
            // Reached only when the group is on, active, not affected by the brake, has no budget
            // and has no lock, gray, wait or scroll-break step, so it is shown without emphasis.
            return GroupStatus(
                text = context.getString(R.string.ruleGroups_status_noSteps),
                icon = null,
                strong = false
            )
        }
    }
}
