/*
 * Turns a Feature into navigation: invoking it asks the NavViewModel to open the ManageFeature
 * route for that feature's id.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes

internal class OpenFeatureRoute(private val navViewModel: NavViewModel) : (Feature) -> Unit {
    override fun invoke(feature: Feature) {
        navViewModel.openRoute(NavigationRoutes.ManageFeature(feature.id))
    }
}
