/*
 * Wraps a day-name function so it serves as a day-to-CharSequence function through delegation.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule

internal class DayNameSequence(
    private val name: (java.time.DayOfWeek) -> String,
) : (java.time.DayOfWeek) -> CharSequence by name
