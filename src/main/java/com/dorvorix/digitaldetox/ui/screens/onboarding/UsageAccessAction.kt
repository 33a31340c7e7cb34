/*
 * Function value that calls NavigationUtil to open usage-access settings with the Context supplied
 * at construction.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

import android.content.Context
import com.dorvorix.digitaldetox.util.NavigationUtil

class UsageAccessAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        NavigationUtil.openUsageAccessSettings(context)
    }
}
