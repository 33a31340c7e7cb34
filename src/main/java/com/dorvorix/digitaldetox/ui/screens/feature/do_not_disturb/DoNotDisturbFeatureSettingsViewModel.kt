package com.dorvorix.digitaldetox.ui.screens.feature.do_not_disturb

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import androidx.lifecycle.AndroidViewModel
import com.dorvorix.digitaldetox.util.NavigationUtil
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The view model of the do-not-disturb settings; its settings are kept by the feature itself. */
@HiltViewModel
class DoNotDisturbFeatureSettingsViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {

    /**
     * Opens the system's do-not-disturb settings, or, while this app may not change do not
     * disturb, the screen that allows it.
     */
    fun openSystemSettings() {
        val context = getApplication<Application>()
        val access = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
        val granted = context.getSystemService(NotificationManager::class.java)?.isNotificationPolicyAccessGranted == true
        if (granted) NavigationUtil.startFirstAvailable(context, Intent(Settings.ACTION_ZEN_MODE_PRIORITY_SETTINGS), access)
        else NavigationUtil.startFirstAvailable(context, access)
    }
}
