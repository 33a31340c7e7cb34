/*
 * Requests the notification permission by launching the launcher with NotificationHelper's
 * permission string. The result goes to the callback the launcher was registered with.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

import androidx.activity.compose.ManagedActivityResultLauncher
import com.dorvorix.digitaldetox.util.NotificationHelper

internal class NotificationPermissionAction(
    private val launcher: ManagedActivityResultLauncher<String, Boolean>,
) : () -> Unit {
    override fun invoke() {
        launcher.launch(NotificationHelper.notificationPermission)
    }
}
