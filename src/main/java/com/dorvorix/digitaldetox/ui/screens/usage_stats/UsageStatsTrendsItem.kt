/*
 * Renders TrendsCarousel for the given UsageStatsUiState as a lazy-list item. Its day-selection
 * and hourly-rate callbacks are forwarded to the view model.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.time.LocalDate

internal class UsageStatsTrendsItem(
    private val state: UsageStatsUiState,
    private val viewModel: UsageStatsViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Both callbacks are remembered per viewModel, so TrendsCarousel gets the same lambda
        // instances until the view model changes. A null date is forwarded to selectDay as is.
        val onDaySelected = remember(viewModel) { { date: LocalDate? -> viewModel.selectDay(date) } }
        val onHourlyRateChanged = remember(viewModel) { { hourlyRate: Int -> viewModel.setHourlyRate(hourlyRate) } }
        TrendsCarousel(
            state = state,
            onDaySelected = onDaySelected,
            onHourlyRateChanged = onHourlyRateChanged
        )
    }
}
