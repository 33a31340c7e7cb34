package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password

import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature

// Progress of the recovery period: 0 at the start, 1 when no time remains.
internal class RecoveryProgress(
    private val remaining: Long
) : Function0<Float> {
    /**
     * Example: 900000 of 3600000 ms remaining gives 0.75. The result is not clamped, so remaining
     * above the duration gives less than 0.
     */
    override fun invoke(): Float = 1f - remaining.toFloat() / CommitmentPasswordFeature.recoveryDurationMs
}
