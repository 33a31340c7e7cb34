/*
 * Schedule state: active with no end, or active or inactive until a given date-time.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule

import java.time.LocalDateTime

sealed interface ScheduleStatus {
    data object AlwaysActive : ScheduleStatus
    data class ActiveUntil(val until: LocalDateTime) : ScheduleStatus
    data class InactiveUntil(val until: LocalDateTime) : ScheduleStatus
}
