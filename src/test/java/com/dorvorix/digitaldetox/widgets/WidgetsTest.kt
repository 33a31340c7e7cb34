/*
 * Drives both home-screen widgets through Robolectric's shadow widget host, with the Compose rule
 * used only to reach whichever configure activity is on screen. A test creates a widget for a
 * provider and polls the view the host holds until the provider's asynchronous update has landed.
 * It then launches that provider's configure activity for the same widget id, taps through its
 * Compose screen and checks the result the activity hands back and what it stored. Taps on widget
 * views are read back from the application's queue of started activities. Rule groups, DataStore
 * and the three installed launcher apps are reset before every test, so no test sees another's
 * state.
 */
package com.dorvorix.digitaldetox.widgets

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.core.os.bundleOf
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dorvorix.digitaldetox.MainActivity
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.features.DisableAppsFeature
import com.dorvorix.digitaldetox.installLauncherApp
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.system_integration.ScreenTimeSurfaces
import com.dorvorix.digitaldetox.widgets.minimal_launcher.MinimalLauncherWidgetConfigRepository
import com.dorvorix.digitaldetox.widgets.minimal_launcher.MinimalLauncherWidgetConfigureActivity
import com.dorvorix.digitaldetox.widgets.minimal_launcher.MinimalLauncherWidgetProvider
import com.dorvorix.digitaldetox.widgets.today.TodayWidgetConfigureActivity
import com.dorvorix.digitaldetox.widgets.today.TodayWidgetPart
import com.dorvorix.digitaldetox.widgets.today.TodayWidgetProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Both widgets as the launcher adds, configures and taps them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class WidgetsTest {
    /**
     * An empty rule, because ActivityScenario launches the configure activities; the rule only
     * finds and drives the Compose nodes of the activity that is showing.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val manager = AppWidgetManager.getInstance(context)
    /**
     * These package names are installed by clean with the labels Feed, Chat and Maps, and the
     * widget rows are matched by those labels.
     */
    private val feed = "com.example.feed"
    private val chat = "com.example.chat"
    private val maps = "com.example.maps"

    @Before
    fun clean() {
        RuleGroups.all.forEach { RuleGroups.delete(it.id) }
        // Called after the deletions, as the launcher test also does after its create, so what is
        // derived from the groups is refreshed to match the empty set.
        RuleGroups.onChanged()
        runBlocking { dataStore.edit { it.clear() } }
        listOf(feed to "Feed", chat to "Chat", maps to "Maps").forEach { (pkg, label) -> installLauncherApp(pkg, label) }
    }

    /**
     * Launches the configure activity with the widget id in EXTRA_APPWIDGET_ID, as the host does;
     * the scenario stays open until the activity finishes itself.
     */
    private fun configure(activity: Class<out Activity>, id: Int) = ActivityScenario.launch<Activity>(
        Intent(context, activity).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
    )

    /**
     * Waits for [condition], running what reached the main thread meanwhile: coroutines resumed
     * there (a DataStore edit's end) only go on when the main looper runs.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) {
        ShadowLooper.idleMainLooper()
        condition()
    }

    /**
     * Looked up again at each check rather than kept, so every poll reads the view the host holds
     * at that moment.
     */
    private fun widget(id: Int): View = shadowOf(manager).getViewFor(id)

    /** The view [viewId] if it shows; the host's view is not attached to a window, so isShown does not tell. */
    private fun <T : View> View.find(viewId: Int): T? = findViewById<T>(viewId)?.takeIf { it.visible() }

    /**
     * A view counts as shown only if it and every ancestor are VISIBLE; at the root the parent is
     * not a View, so the safe call yields null, and null != false ends the walk with true.
     */
    private fun View.visible(): Boolean = visibility == View.VISIBLE && (parent as? View)?.visible() != false

    /**
     * Children in layout order, index 0 first; the tests compare row order through this list.
     */
    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    /** Taps [view] and returns what it started. */
    private fun tap(view: View): Intent {
        // The click fires the PendingIntent set on the view, and the shadow context records the
        // activity it starts; nextStartedActivity takes that record off the queue.
        view.performClick()
        return shadowOf(context).nextStartedActivity
    }

    /** What the configuration answered the host once it closed. */
    private fun resultOnceFinished(scenario: ActivityScenario<Activity>): Int {
        // Filled inside the onActivity callback, which runs on the main thread, and read
        // afterwards.
        lateinit var activity: Activity
        scenario.onActivity { activity = it }
        // Saving finishes the activity only after its stored write completes, so the result code
        // is read only once isFinishing turns true.
        waitFor { activity.isFinishing }
        return shadowOf(activity).resultCode
    }

    @Test
    fun todayWidgetShowsTodaysUsageAndOpensTheApp() {
        // Without this permission the widget cannot read the usage events below.
        shadowOf(context).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS)
        val now = System.currentTimeMillis()
        shadowOf(context.getSystemService(UsageStatsManager::class.java)).apply {
            // A keyguard-hidden event from the system package counts as one unlock, which is the
            // "1" checked at the preview.
            addEvent("android", now - 6 * MIN, Event.KEYGUARD_HIDDEN)
            // Feed runs from 6 to 3 minutes ago (3 min) and chat from 3 to 1 minute ago (2 min),
            // so the total is 5 min, shown as "5m" on the small widget and "5 min" in the preview.
            addEvent(feed, now - 6 * MIN, Event.ACTIVITY_RESUMED)
            addEvent(feed, now - 3 * MIN, Event.ACTIVITY_PAUSED)
            addEvent(chat, now - 3 * MIN, Event.ACTIVITY_RESUMED)
            addEvent(chat, now - MIN, Event.ACTIVITY_PAUSED)
        }
        // A reading of an earlier test is not today's any more.
        ScreenTimeSurfaces.invalidate(context)

        // Creating the widget runs the provider's update; its views arrive later, which is why the
        // next line polls.
        val id = shadowOf(manager).createWidget(TodayWidgetProvider::class.java, R.layout.widget_today_preview)
        // The host shows the smallest size of the responsive views: the total alone.
        waitFor { widget(id).find<TextView>(R.id.widget_today_screen_time)?.text == "5m" }
        assertTrue(widget(id).find<View>(R.id.widget_today_off) != null)
        // The background view carries the tap target for the whole widget.
        val home = tap(widget(id).findViewById<View>(android.R.id.background)!!)
        assertEquals(MainActivity::class.java.name, home.component?.className)
        assertEquals("detoxdroid://home", home.dataString)

        // The configuration previews the size the widget has.
        manager.updateAppWidgetOptions(
            id,
            bundleOf(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH to 300, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT to 400),
        )
        // The options set just above (300 wide, 400 high) are large enough for the preview to show
        // the app list, which the small widget left out.
        val scenario = configure(TodayWidgetConfigureActivity::class.java, id)
        lateinit var preview: View
        // The preview view is read inside the poll because the activity's window may not hold the
        // list yet at launch.
        waitFor {
            scenario.onActivity { preview = it.window.decorView }
            preview.find<View>(R.id.widget_today_apps) != null
        }
        assertEquals("5 min", preview.find<TextView>(R.id.widget_today_screen_time)?.text)
        assertEquals("1", preview.find<TextView>(R.id.widget_today_unlocks)?.text)
        // Rows come in most-used order: Feed with 3 min, then Chat with 2 min.
        val apps = preview.findViewById<ViewGroup>(R.id.widget_today_apps)!!.children()
        assertEquals(
            listOf("Feed 3 min", "Chat 2 min"),
            apps.map { "${it.find<TextView>(R.id.widget_today_app_name)?.text} ${it.find<TextView>(R.id.widget_today_app_time)?.text}" },
        )
        // Each row opens the usage screen for its own package through a deep link.
        assertEquals("detoxdroid://usage/$chat", tap(apps[1]).dataString)

        // Switching the Unlocks part off removes its group from the live preview before anything
        // is saved.
        rule.onNodeWithText("Unlocks").performClick()
        waitFor { preview.find<View>(R.id.widget_today_unlocks_group) == null }
        rule.onNodeWithText("Save").performScrollTo().performClick()
        assertEquals(Activity.RESULT_OK, resultOnceFinished(scenario))
        // The stored parts are the full set less the one switched off.
        assertEquals(TodayWidgetPart.all - TodayWidgetPart.Unlocks, runBlocking { TodayWidgetProvider.loadParts(id) })
    }

    @Test
    fun minimalLauncherListsTheChosenAppsInOrderDimsLockedOnesAndLaunches() {
        // The assertion below shows this group leaves chat as the only blocked app; the widget
        // later dims that row.
        RuleGroups.create { appExceptions = setOf(chat); locks = true }
        RuleGroups.onChanged()
        assertEquals(setOf(chat), DisableAppsFeature.blockedApps())

        val id = shadowOf(manager).createWidget(MinimalLauncherWidgetProvider::class.java, R.layout.widget_frame_dark)
        // Before configuration the widget shows its empty state.
        waitFor { widget(id).find<View>(R.id.widget_minimal_launcher_empty) != null }

        val scenario = configure(MinimalLauncherWidgetConfigureActivity::class.java, id)
        waitFor { rule.onAllNodesWithText("Maps").fetchSemanticsNodes().isNotEmpty() }
        // Tapping the labels selects the apps in the order Feed, Chat, Maps.
        listOf("Feed", "Chat", "Maps").forEach { rule.onNodeWithText(it).performClick() }
        // Maps is dragged two rows up, to the top.
        rule.onAllNodesWithContentDescription("Drag to reorder")[2].performTouchInput {
            down(center)
            moveBy(Offset(0f, -60.dp.toPx()))
            moveBy(Offset(0f, -60.dp.toPx()))
            up()
        }
        rule.onNodeWithText("Widget style").performClick()
        rule.onNodeWithText("Dim blocked apps").performClick()
        rule.onNodeWithText("Done").performClick()
        // The check button floats at the bottom.
        val buttons = rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
        val save = buttons.fetchSemanticsNodes().indices.maxBy { buttons[it].fetchSemanticsNode().boundsInRoot.bottom }
        buttons[save].performClick()
        assertEquals(Activity.RESULT_OK, resultOnceFinished(scenario))

        val rows = widget(id).findViewById<ViewGroup>(R.id.widget_minimal_launcher_items_container)!!.children()
        assertEquals(listOf("Maps", "Feed", "Chat"), rows.map { it.find<TextView>(R.id.widget_minimal_launcher_item_text)?.text.toString() })
        // Only the blocked Chat row is drawn at half alpha, because dimming was switched on above.
        assertEquals(listOf(1f, 1f, 0.5f), rows.map { it.alpha })
        // The first row, Maps after the drag, launches that app.
        assertEquals(maps, tap(rows[0]).component?.packageName)

        // Removing the widget drops what was stored for it.
        shadowOf(manager).getAppWidgetProviderFor(id)
            .onReceive(context, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        // The stored selection is dropped asynchronously, so the check is polled, with each poll
        // reading the repository in runBlocking.
        waitFor { runBlocking { MinimalLauncherWidgetConfigRepository.getSelectedAppsAsync(id).isEmpty() } }
    }

    private companion object {
        const val MIN = 60_000L
    }
}
