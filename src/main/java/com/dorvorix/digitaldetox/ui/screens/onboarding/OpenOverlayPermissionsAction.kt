/*
 * Opens the overlay permission settings through NavigationUtil with the held context.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

import android.content.Context
import com.dorvorix.digitaldetox.util.NavigationUtil

internal class OpenOverlayPermissionsAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        NavigationUtil.openOverlayPermissionsSettings(context)
    }
}
