/*
 * Draws the preset's budget as a bold, primary-colored title. For example, 30 fills the
 * duration_minutes string with 30.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dorvorix.digitaldetox.R

internal class PresetBudgetLabel(
    private val budgetMinutes: State<Int>,
) {
    @Composable
    operator fun invoke() {
        Text(
            stringResource(R.string.duration_minutes, budgetMinutes.value),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}
