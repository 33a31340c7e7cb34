package com.dorvorix.digitaldetox.ui.screens.rule_groups

import java.time.LocalDate

/** A group's usage on one day, in milliseconds. */
data class DayUsage(val date: LocalDate, val ms: Long)
