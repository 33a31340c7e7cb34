package com.dorvorix.digitaldetox.ui.screens.usage_stats

import java.time.LocalDate

/**
 * Confirms the current range only when both endpoints are set.
 */
internal class ConfirmRange(
    private val parsedStart: LocalDate?,
    private val parsedEnd: LocalDate?,
    private val onConfirm: (LocalDate, LocalDate) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // If either endpoint is still null, the call does nothing and no range is confirmed.
        if (parsedStart != null && parsedEnd != null) {
            onConfirm(parsedStart, parsedEnd)
        }
    }
}
