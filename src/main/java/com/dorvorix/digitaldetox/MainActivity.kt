package com.dorvorix.digitaldetox

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.CommitmentPasswordTamperWarningOverlay
import com.dorvorix.digitaldetox.ui.screens.nav_host.DetoxDroidNavHost
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.theme.DetoxDroidTheme
import com.dorvorix.digitaldetox.util.NavigationUtil
import dagger.hilt.android.AndroidEntryPoint
import dev.olshevski.navigation.reimagined.replaceAll

/**
 * The app's only screen host: the navigation in the app's theme. Started from the launcher, and
 * from the Today widget's taps, which open a screen of their own (see the companion).
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    private val navViewModel: NavViewModel by viewModels()

    /** Whether the commitment password's tamper warning covers the screen. */
    private var tamperWarning by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps the back stack it had.
        if (savedInstanceState == null) open(intent)
        setContent {
            DetoxDroidTheme {
                Surface(Modifier.fillMaxSize()) {
                    DetoxDroidNavHost(navViewModel)
                    if (tamperWarning) {
                        CommitmentPasswordTamperWarningOverlay(onBackHome = {
                            tamperWarning = false
                            startActivity(NavigationUtil.homeScreenIntent())
                        })
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        open(intent)
    }

    /**
     * Pulls the brake for the home screen icon, or shows the tamper warning; shows the screen
     * [intent] names above the home screen, so back leads home.
     */
    private fun open(intent: Intent) {
        if (intent.action == ACTION_PULL_BRAKE) EmergencyBrakeFeature.pull(this)
        if (intent.action == ACTION_TAMPER_WARNING) tamperWarning = true
        val uri = intent.data?.takeIf { it.scheme == SCHEME } ?: return
        val route = when (uri.host) {
            HOST_USAGE -> NavigationRoutes.UsageStats(uri.lastPathSegment)
            HOST_GROUP -> NavigationRoutes.RuleGroup(uri.lastPathSegment ?: return)
            else -> null
        }
        navViewModel.navController.replaceAll(listOfNotNull(NavigationRoutes.Home, route))
    }

    companion object {
        /** The action of the icon that pulls the emergency brake (res/xml/shortcuts.xml). */
        const val ACTION_PULL_BRAKE = "com.dorvorix.digitaldetox.action.PULL_BRAKE"

        /** Covers the screen with the commitment password's tamper warning. */
        const val ACTION_TAMPER_WARNING = "com.dorvorix.digitaldetox.action.TAMPER_WARNING"

        private const val SCHEME = "detoxdroid"
        private const val HOST_HOME = "home"
        private const val HOST_USAGE = "usage"
        private const val HOST_GROUP = "group"

        fun openHomeIntent(context: Context): PendingIntent = pendingIntent(context, HOST_HOME, null)

        fun openUsageStatsIntent(context: Context): PendingIntent = pendingIntent(context, HOST_USAGE, null)

        /** Usage statistics with the sheet of the app [packageName] open. */
        fun openAppUsageIntent(context: Context, packageName: String): PendingIntent =
            pendingIntent(context, HOST_USAGE, packageName)

        fun openGroupIntent(context: Context, groupId: String): PendingIntent =
            pendingIntent(context, HOST_GROUP, groupId)

        /** The screen is named in the data, so each app and group gets a PendingIntent of its own. */
        private fun pendingIntent(context: Context, host: String, argument: String?): PendingIntent {
            val uri = Uri.Builder().scheme(SCHEME).authority(host).apply { argument?.let(::appendPath) }.build()
            val intent = Intent(Intent.ACTION_VIEW, uri, context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
