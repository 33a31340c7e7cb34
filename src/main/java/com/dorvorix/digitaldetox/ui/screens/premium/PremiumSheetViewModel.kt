/*
 * Loads lifetime impact figures once, on the IO dispatcher, when the view model is made, and
 * exposes them as a state flow that starts at zero.
 */
package com.dorvorix.digitaldetox.ui.screens.premium

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvorix.digitaldetox.data.repository.UsageStatsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/** What the premium sheet tells about the app's impact so far, read from the usage history. */
@HiltViewModel
class PremiumSheetViewModel @Inject constructor(
    private val repository: UsageStatsRepository,
) : ViewModel() {
    private val _impactStats = MutableStateFlow(PremiumImpactStats(0, 0L, 0))
    internal val impactStats: StateFlow<PremiumImpactStats> = _impactStats.asStateFlow()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // A failed read leaves the empty stats, which the sheet leaves out.
            runCatching {
                val today = LocalDate.now()
                // EPOCH to today asks for the whole history; daysTracked is the number of day
                // entries this returns, not the calendar span.
                val days = repository.getDeviceStats(LocalDate.EPOCH, today)
                // Each day adds its scroll breaks and its blocks, so days of (2, 1), (0, 4) and
                // (1, 0) give eight interventions.
                _impactStats.value = PremiumImpactStats(
                    interventionCount = days.sumOf { it.scrollBreakCount + it.blockCount },
                    grayscaleTimeMs = repository.getGrayscaleTimeMs(LocalDate.EPOCH, today),
                    daysTracked = days.size,
                )
            }.onFailure { Timber.w(it, "Could not read the impact stats") }
        }
    }
}
