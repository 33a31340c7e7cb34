package com.dorvorix.digitaldetox.ui.screens.about

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel

private class AboutScreenBackButton(private val navViewModel: NavViewModel) :
    BackButtonProvider {
    @Composable
    override fun Content() {
        // The click handler is remembered per navViewModel, so recomposition reuses it until a
        // different view model is passed.
        IconButton(
            onClick = remember(navViewModel) { NavBackAction(navViewModel) },
            content = {}
        )
    }
}
