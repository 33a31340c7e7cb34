/*
 * Renders the home_finishSetup_action string resource as one Text, callable only where a RowScope
 * is in scope.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R

@Composable
fun RowScope.FinishSetupActionText() {
    Text(stringResource(R.string.home_finishSetup_action))
}
