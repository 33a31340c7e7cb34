/*
 * Two small composables for a top bar: a back icon button that passes its click straight to the
 * navigation view model, and a title text taken from the app's display-name resource.
 */
package com.dorvorix.digitaldetox.ui.screens.about

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel

/** The top bar's back arrow: leaves the screen. */
@Composable
fun AppBackButton(navViewModel: NavViewModel) {
    IconButton(onClick = navViewModel::navigateBack) {
        // The auto-mirrored arrow flips in right-to-left layouts, and the description comes from a
        // string resource, so screen readers get a localized label.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
    }
}

/** The app's name, as the top bar's title. */
@Composable
fun AppLabel() {
    Text(stringResource(R.string.app_displayName))
}
