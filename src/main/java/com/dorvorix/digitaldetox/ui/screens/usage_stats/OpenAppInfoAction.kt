/*
 * Wraps a Context as a plain () -> Unit callback that opens the app-info settings through
 * NavigationUtil.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import android.content.Context
import com.dorvorix.digitaldetox.util.NavigationUtil

internal class OpenAppInfoAction(
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        NavigationUtil.openAppInfoSettings(context)
    }
}
