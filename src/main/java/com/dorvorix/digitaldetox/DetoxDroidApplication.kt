/*
 * Sets up the process. Hilt injects the application's fields, including the worker factory that
 * WorkManager's configuration hands out. onCreate then records the application context and starts
 * the parts that run without a screen, in a fixed order: the rule-group migration first, then
 * premium support, the emergency brake, the screen-time surfaces and the launcher widget.
 */
package com.dorvorix.digitaldetox

import android.content.Context
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.premium.PremiumSupport
import com.dorvorix.digitaldetox.rules.RuleGroupsMigration
import com.dorvorix.digitaldetox.system_integration.ScreenTimeSurfaces
import com.dorvorix.digitaldetox.util.DebugLog
import com.dorvorix.digitaldetox.widgets.minimal_launcher.MinimalLauncherWidgetProvider
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * The application: Hilt's component root, WorkManager's configuration (its workers are built by
 * Hilt), and the start-up of everything that runs without a screen.
 */
@HiltAndroidApp
class DetoxDroidApplication : Hilt_DetoxDroidApplication(), Configuration.Provider {
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    /**
     * A new configuration is built on each read; reading it before Hilt has injected workerFactory
     * throws, since that property is lateinit.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        super.onCreate()
        // Set before the start-ups below, so they can already read appContext.
        appContext = applicationContext
        DebugLog.start()
        RuleGroupsMigration.runIfNeeded(this)
        PremiumSupport.initialize(this)
        EmergencyBrakeFeature.restore(this)
        ScreenTimeSurfaces.start(this)
        MinimalLauncherWidgetProvider.start(this)
    }

    companion object {
        lateinit var appContext: Context
            private set
    }
}
