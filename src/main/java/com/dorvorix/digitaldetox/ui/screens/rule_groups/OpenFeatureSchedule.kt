/*
 * Wraps navigation to one group's feature-schedule route as a plain () -> Unit callback for a
 * card.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes

internal class OpenFeatureSchedule(
    private val navViewModel: NavViewModel,
    private val groupId: String,
) : () -> Unit {

    /**
     * Each call opens a new FeatureSchedule route for the groupId fixed at construction.
     */
    override fun invoke() = navViewModel.openRoute(NavigationRoutes.FeatureSchedule(groupId))
}
