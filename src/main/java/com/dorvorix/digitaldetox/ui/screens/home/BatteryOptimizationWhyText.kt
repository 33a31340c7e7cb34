/*
 * Renders the home_batteryOptimization_why string resource in a single Text; the RowScope receiver
 * goes unused and only narrows call sites.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R

@Composable
fun RowScope.BatteryOptimizationWhyText() {
    Text(stringResource(R.string.home_batteryOptimization_why))
}
