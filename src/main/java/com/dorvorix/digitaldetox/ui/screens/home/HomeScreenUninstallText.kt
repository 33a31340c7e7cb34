/*
 * Renders the home_uninstall string resource as a single Text; the RowScope receiver narrows call
 * sites and is otherwise unused.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R

@Composable
fun RowScope.HomeScreenUninstallText() {
    Text(stringResource(R.string.home_uninstall))
}
