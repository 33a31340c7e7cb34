/*
 * Shows the home_batteryOptimization_dismiss string resource as a Text, looked up from the current
 * locale's resources at composition.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R

@Composable
fun RowScope.BatteryOptimizationDismissText() {
    Text(stringResource(R.string.home_batteryOptimization_dismiss))
}
