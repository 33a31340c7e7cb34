/*
 * Starts MainActivity under Robolectric and follows the path from the application to the
 * activity's navigation: the application object and the worker factory it gives WorkManager, the
 * back stack each launch or widget intent leaves, and the brake action. Each test begins with a
 * cleared DataStore and onboarding marked done, so a plain launch lands on the home route. Pending
 * intents are unwrapped through Robolectric's shadow, so the tests launch exactly the intent a
 * widget tap would deliver.
 */
package com.dorvorix.digitaldetox

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.datastore.preferences.core.edit
import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.onboarding.OnboardingState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app as Android starts it: the application, its component, the activity and its navigation. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun clean() {
        // runBlocking waits until the cleared store is written, so no setting from an earlier test
        // changes where the activity starts.
        runBlocking { dataStore.edit { it.clear() } }
        // Past the first-run setup (HomeAndOnboardingTest starts with it), so the app starts at home.
        OnboardingState.isDone = true
    }

    /**
     * setup() takes the activity through create, start and resume, so its navigation state exists
     * before routes() reads it. A null intent means a plain launch.
     */
    private fun start(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /**
     * Lists the destination of each back stack entry held by the activity's NavViewModel, with
     * home first.
     */
    private fun ComponentActivity.routes() =
        ViewModelProvider(this)[NavViewModel::class.java].navController.backstack.entries.map { it.destination }

    private val PendingIntent.saved: Intent get() = shadowOf(this).savedIntent

    @Test
    fun startsThroughTheApplicationAndItsComponentAtHome() {
        val activity = start().get()
        val app = activity.application as DetoxDroidApplication
        assertSame(DetoxDroidApplication.appContext, app)
        // The component injected the factory WorkManager builds the workers with.
        assertTrue(app.workManagerConfiguration.workerFactory is HiltWorkerFactory)
        // The configuration hands WorkManager the very factory that was injected into the
        // application.
        assertSame(app.workerFactory, app.workManagerConfiguration.workerFactory)
        assertEquals(listOf(NavigationRoutes.Home), activity.routes())
    }

    @Test
    fun widgetTapsOpenTheirScreensAlsoWhenTheAppRuns() {
        val home = NavigationRoutes.Home
        assertEquals(listOf(home), start(MainActivity.openHomeIntent(context).saved).get().routes())
        assertEquals(listOf(home, NavigationRoutes.UsageStats()), start(MainActivity.openUsageStatsIntent(context).saved).get().routes())
        assertEquals(
            listOf(home, NavigationRoutes.UsageStats("com.example.feed")),
            start(MainActivity.openAppUsageIntent(context, "com.example.feed").saved).get().routes(),
        )

        val running = start()
        // The running activity gets the intent through newIntent instead of a fresh start. The
        // group route goes on top of home, and the home intent afterwards leaves home alone.
        running.newIntent(MainActivity.openGroupIntent(context, "group_1").saved)
        assertEquals(listOf(home, NavigationRoutes.RuleGroup("group_1")), running.get().routes())
        running.newIntent(MainActivity.openHomeIntent(context).saved)
        assertEquals(listOf(home), running.get().routes())

        // Each row of the widget gets its own immutable PendingIntent.
        val first = MainActivity.openAppUsageIntent(context, "com.example.a")
        // filterEquals ignores extras, so the rows' intents must differ in fields such as action,
        // data or class. If they did not, the rows could share one PendingIntent.
        assertFalse(first.saved.filterEquals(MainActivity.openAppUsageIntent(context, "com.example.b").saved))
        assertFalse(first.saved.filterEquals(MainActivity.openGroupIntent(context, "group_1").saved))
        assertTrue(shadowOf(first).flags and PendingIntent.FLAG_IMMUTABLE != 0)
    }

    @Test
    fun homeScreenIconPullsTheBrake() {
        // The feature is switched on before the launch, and undo at the end is called so that
        // later tests do not start in the braking state.
        EmergencyBrakeFeature.isActivated = true
        start(Intent(MainActivity.ACTION_PULL_BRAKE).setClass(context, MainActivity::class.java))
        assertTrue(EmergencyBrakeFeature.isBraking)
        EmergencyBrakeFeature.undo(context)
    }
}
