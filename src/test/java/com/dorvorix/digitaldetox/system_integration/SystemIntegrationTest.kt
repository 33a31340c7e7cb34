/*
 * Runs the Android-facing pieces the way the system drives them. The accessibility service is
 * built through a ServiceController and fed synthetic AccessibilityEvents. The test reads overlays
 * from the shadow WindowManager, gray from the secure daltonizer setting, and notification actions
 * from the shadow NotificationManager. The brake tile and the device admin receiver are called
 * directly. @Before resets the shared singletons and grants overlay permission, and @After
 * destroys any service the test started, so the next test begins without one.
 */
package com.dorvorix.digitaldetox.system_integration

import android.app.Application
import android.app.NotificationManager
import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.service.quicksettings.Tile
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.DISPLAY_DALTONIZER_ENABLED
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.features.PauseButtonFeature
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.rules.Rules
import com.dorvorix.digitaldetox.util.RulesClock
import com.dorvorix.digitaldetox.websites.Websites
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The accessibility service, the brake tile and device admin, as Android starts them. */
@RunWith(RobolectricTestRunner::class)
class SystemIntegrationTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val feed = "com.example.feed"
    private val other = "com.example.other"
    /**
     * Holds the controller of the service the test started, so stop() can destroy it. It is null
     * when no service was started or the test destroyed it itself.
     */
    private var controller: ServiceController<DetoxDroidAccessibilityService>? = null

    @Before
    fun clean() {
        RuleGroups.all.forEach { RuleGroups.delete(it.id) }
        PauseButtonFeature.resume()
        runBlocking { dataStore.edit { it.clear() } }
        FeaturesProvider.reloadActiveFeatures()
        Rules.onNothingInFront()
        RulesClock.autoTime = { false }
        // Grants draw-over-other-apps in the shadow settings, so the overlay checks run with that
        // permission present.
        ShadowSettings.setCanDrawOverlays(true)
    }

    @After
    fun stop() {
        // A test that destroys the service itself sets this to null first, so onDestroy does not
        // run twice.
        controller?.destroy()
    }

    private fun idle(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /**
     * create() runs the service's onCreate; the controller is kept for teardown.
     */
    private fun startService(): DetoxDroidAccessibilityService =
        Robolectric.buildService(DetoxDroidAccessibilityService::class.java).also { controller = it }.create().get()

    /**
     * Every group this helper makes covers feed; configure adds the steps, and the group is
     * published at once.
     */
    private fun group(configure: RuleGroup.() -> Unit) {
        RuleGroups.create { appExceptions = setOf(feed); configure() }
        RuleGroups.onChanged()
    }

    /** [app] comes to the front with [activity], and stays there past the settle window. */
    private fun DetoxDroidAccessibilityService.open(app: String, activity: String = "$app.MainActivity") {
        // A window-state change carrying the package and the activity class is what marks an app
        // as coming to the front.
        onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            packageName = app
            className = activity
        })
        // 500 ms of looper time lets delayed handling of the window change run before the test
        // asserts.
        idle(Duration.ofMillis(500))
    }

    /** The texts of the overlays shown over the app in front. */
    private fun overlayTexts(): List<String> {
        // Walks the view tree and collects the text of every TextView, so tests can match on the
        // strings an overlay shows.
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        val windowManager = context.getSystemService(WindowManager::class.java)
        // The shadow keeps every view added to the window manager, so the list holds the text of
        // all overlays present.
        return Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.flatMap(::texts)
    }

    @Test
    fun lockingGroupBlocksItsAppsOnly() {
        group { locks = true }
        val service = startService()
        val blocked = context.getString(R.string.feature_disableApps_overlay_title)

        service.open(other)
        assertFalse(blocked in overlayTexts())
        // The blocked overlay appears only for the covered app and goes away once another app is
        // in front.
        service.open(feed)
        assertTrue(blocked in overlayTexts())
        service.open(other)
        assertFalse(blocked in overlayTexts())
        // An app's own overview screen is that app in front, not the recents window.
        service.open(feed, "$feed.AccountOverviewActivity")
        assertTrue(blocked in overlayTexts())
    }

    @Test
    fun lockedWebsiteIsBlockedInTheBrowser() {
        val browser = "org.mozilla.firefox"
        RuleGroups.create { appExceptions = setOf(Websites.siteEntry("example.com")!!); locks = true }
        RuleGroups.onChanged()
        val service = startService()
        val blocked = context.getString(R.string.feature_disableApps_overlay_message_website)
        // Fakes the browser's window content: a root node with one child that carries the
        // address-bar view id and whose text is the URL.
        fun showPage(url: String) = shadowOf(service).setRootInActiveWindow(AccessibilityNodeInfo.obtain().apply {
            packageName = browser
            shadowOf(this).addChild(AccessibilityNodeInfo.obtain().apply {
                packageName = browser
                viewIdResourceName = "ADDRESSBAR_URL_BOX"
                text = url
            })
        })

        // The page is set before the browser opens. other.org is not covered, so no overlay
        // appears.
        showPage("https://other.org/news")
        service.open(browser)
        assertFalse(blocked in overlayTexts())
        // Another app comes in between, so reopening the browser counts as a fresh window change
        // with the new page.
        service.open(other)
        showPage("https://example.com/feed")
        service.open(browser)
        assertTrue(blocked in overlayTexts())
    }

    @Test
    fun grayStepFollowsTheAppInFront() {
        group { grayAfterMs = 0 }
        val service = startService()
        fun isGray() = Settings.Secure.getInt(context.contentResolver, DISPLAY_DALTONIZER_ENABLED, 0) == 1

        // Gray follows the app in front: it turns on for feed, off for other, and on again for
        // feed.
        service.open(feed)
        assertTrue(isGray())
        service.open(other)
        assertFalse(isGray())
        service.open(feed)
        assertTrue(isGray())
    }

    @Test
    fun endlessScrollingShowsTheWarning() {
        // Each scroll moves one screen height, followed by 5 s. Twelve scrolls make 60 s, exactly
        // scrollBreakAfterMs, and no warning shows yet. The thirteenth scroll, at 60 s, brings up
        // the warning.
        group { scrollBreakAfterMs = 60_000 }
        val service = startService()
        service.open(feed)
        val warning = context.getString(R.string.feature_doomScrolling_warning_title)
        val screen = context.resources.displayMetrics.heightPixels

        repeat(12) {
            service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED).apply {
                packageName = feed
                scrollDeltaY = screen
            })
            idle(Duration.ofSeconds(5))
        }
        assertFalse(warning in overlayTexts())
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED).apply {
            packageName = feed
            scrollDeltaY = screen
        })
        assertTrue(warning in overlayTexts())
    }

    @Test
    fun notificationPausesAndResumes() {
        PauseButtonFeature.isActivated = true
        // Well past a pause another test may have taken.
        idle(Duration.ofHours(1))
        startService()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The service posts one notification with one action, whose title and intent switch
        // between pause and resume.
        fun action() = notifications.allNotifications.single().actions.single()

        assertEquals(context.getString(R.string.app_notification_action_pause), action().title)
        action().actionIntent.send()
        // One millisecond of looper time lets the sent intent be delivered before the state is
        // checked.
        idle(Duration.ofMillis(1))
        assertTrue(PauseButtonFeature.isPausing)
        // The service's state flow follows the pause: Paused while pausing, Active after resuming.
        assertEquals(DetoxDroidState.Paused, DetoxDroidAccessibilityService.state.value)

        assertEquals(context.getString(R.string.app_notification_action_resume), action().title)
        action().actionIntent.send()
        idle(Duration.ofMillis(1))
        assertFalse(PauseButtonFeature.isPausing)
        assertEquals(DetoxDroidState.Active, DetoxDroidAccessibilityService.state.value)
    }

    @Test
    fun stoppingTheServiceUndoesTheGrayScreen() {
        group { grayAfterMs = 0 }
        startService().open(feed)
        // Destroyed here and then set to null, so stop() does not destroy it a second time.
        controller!!.destroy()
        controller = null

        // After the service is destroyed there is no instance left, the daltonizer setting is back
        // to 0, and the state is Inactive.
        assertNull(DetoxDroidAccessibilityService.instance)
        assertEquals(0, Settings.Secure.getInt(context.contentResolver, DISPLAY_DALTONIZER_ENABLED, 0))
        assertEquals(DetoxDroidState.Inactive, DetoxDroidAccessibilityService.state.value)
    }

    @Test
    fun tilePullsTheBrake() {
        EmergencyBrakeFeature.isActivated = true
        startService()
        val tile = Robolectric.setupService(EmergencyBrakeTileService::class.java)
        // The tile reads the brake state when it starts listening: inactive before any pull.
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)

        // A click pulls the brake. The tile turns active, and its subtitle shows the end time from
        // endsAtText.
        tile.onClick()
        assertTrue(EmergencyBrakeFeature.isBraking)
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        assertEquals(context.getString(R.string.app_brakeTile_until, EmergencyBrakeFeature.endsAtText()), tile.qsTile.subtitle)
        // The brake is undone at once, which the pull still allows, so it does not carry into
        // later tests.
        EmergencyBrakeFeature.undo(context)
    }

    @Test
    fun deviceAdminWarnsWhileThePasswordProtects() {
        val admin = ComponentName(context, DetoxDroidDeviceAdminReceiver::class.java)
        // isGranted is false until the shadow DevicePolicyManager lists this receiver as an active
        // admin.
        assertFalse(DetoxDroidDeviceAdminReceiver.isGranted(context))
        shadowOf(context.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(admin)
        assertTrue(DetoxDroidDeviceAdminReceiver.isGranted(context))

        val receiver = DetoxDroidDeviceAdminReceiver()
        val request = Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)
        // With no password there is no warning text (null). Once a password is set and the feature
        // is activated, disabling admin returns one.
        assertNull(receiver.onDisableRequested(context, request))
        CommitmentPasswordFeature.setPassword("correct horse")
        CommitmentPasswordFeature.updateActivationState(newIsActivated = true, newIsPasswordSet = true)
        assertNotNull(receiver.onDisableRequested(context, request))
    }
}
