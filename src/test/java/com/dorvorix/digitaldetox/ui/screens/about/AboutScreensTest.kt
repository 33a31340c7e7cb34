/*
 * Compose tests that start MainActivity, reset the theme, the store, the premium sheet and the
 * debug log, then navigate to Home and tap About before each test. The helpers scroll the About
 * list to a tile, answer the document picker through Robolectric's activity shadow, and read a
 * value straight from the preferences store. Those pieces cover the theme switch, export followed
 * by restore, a refused non-backup file, the debug log and the premium sheet. The last test calls
 * logViewerState directly, with hand-made entries and no screen.
 */
package com.dorvorix.digitaldetox.ui.screens.about

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.util.Log
import android.view.ViewGroup
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.text.TextLayoutResult
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModelProvider
import com.dorvorix.digitaldetox.MainActivity
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.premium.PremiumManager
import com.dorvorix.digitaldetox.premium.PremiumSheetController
import com.dorvorix.digitaldetox.ui.screens.logs.LogFilter
import com.dorvorix.digitaldetox.ui.screens.logs.LogLevelFilter
import com.dorvorix.digitaldetox.ui.screens.logs.logViewerState
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.onboarding.OnboardingState
import com.dorvorix.digitaldetox.ui.theme.AppearanceSettings
import com.dorvorix.digitaldetox.util.DebugLog
import com.dorvorix.digitaldetox.util.LogEntry
import dev.olshevski.navigation.reimagined.replaceAll
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** About, from the app's start: the theme, the settings backup, the debug log viewer and the premium sheet. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AboutScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The same key name the theme is stored under; the exported file is also checked for this
     * name.
     */
    private val themeKey = stringPreferencesKey("appearance_themeMode")

    @Before
    fun openAbout() {
        // Clears every stored preference, including the premium flag and the theme, so tests do
        // not see each other's choices.
        runBlocking { dataStore.edit { it.clear() } }
        // Light is the starting theme because the theme test first expects dark text.
        AppearanceSettings.setThemeMode(AppearanceSettings.ThemeMode.LIGHT)
        PremiumSheetController.hide()
        // Logging starts off and empty; the debug log test switches it on through its tile.
        DebugLog.enabled = false
        DebugLog.clear()
        // Marks the first-run setup as done, so the app opens Home and not the onboarding.
        OnboardingState.isDone = true
        // replaceAll leaves Home as the only back stack entry; runOnIdle runs it on the main
        // thread once the UI is idle.
        rule.runOnIdle { ViewModelProvider(rule.activity)[NavViewModel::class.java].navController.replaceAll(NavigationRoutes.Home) }
        // The About screen is reached from Home by the icon's content description.
        rule.onNodeWithContentDescription("About").performClick()
    }

    /** Scrolls the screen's list to the tile [text] and taps it. */
    private fun tap(text: String) {
        // Lazy list items that are off screen have no nodes, so the list, found by its
        // scroll-to-index action, is scrolled until the tile exists.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text))
        rule.onNodeWithText(text).performClick()
    }

    /** Answers the document picker the last tap opened with [file]. */
    private fun pick(file: File) {
        rule.runOnIdle {
            // Takes the picker intent the activity started for a result and delivers RESULT_OK
            // with the file's URI as if the user had chosen it.
            val request = shadowOf(rule.activity).nextStartedActivityForResult
            shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    /**
     * Takes the store's first emission, which is its current contents, and returns the entry for
     * key, or null.
     */
    private fun stored(key: androidx.datastore.preferences.core.Preferences.Key<*>) = runBlocking { dataStore.data.first()[key] }

    @Test
    fun themeChoiceIsApplied() {
        // Reads the colour the "Settings" text is laid out with: below 0.5 luminance is dark text
        // on a light theme, above is light text on a dark one.
        fun textLuminance(): Float {
            val layouts = mutableListOf<TextLayoutResult>()
            rule.onNodeWithText("Settings").fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
            return layouts.single().layoutInput.style.color.luminance()
        }
        assertTrue(textLuminance() < 0.5f)
        rule.onNodeWithText("Dark").performClick()
        rule.waitForIdle()
        assertTrue(textLuminance() > 0.5f)
        // The theme is stored by its name.
        assertEquals("DARK", stored(themeKey))
    }

    @Test
    fun exportedSettingsComeBackOnRestore() {
        val file = File.createTempFile("backup", ".json")
        // Dark is chosen before the export, so the file holds DARK and the later restore has one
        // value to change back.
        rule.onNodeWithText("Dark").performClick()
        tap("Export settings")
        pick(file)
        // The export is written in the background, so the test waits up to five seconds for its
        // toast.
        rule.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Settings exported." }
        assertTrue(file.readText().contains("appearance_themeMode"))

        // Switching back to Light makes the theme the single setting the restore will change,
        // hence the dialog's "1 setting".
        tap("Light")
        rule.waitForIdle()
        assertEquals("LIGHT", stored(themeKey))
        tap("Restore settings")
        pick(file)
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("1 setting will change.")).fetchSemanticsNodes().isNotEmpty() }

        // The confirmation writes the file's values, then restarts the app, which would end this
        // JVM. So the store's writer is held while the restore starts, the test waits for the
        // values written once it is let go, and takes the screen down before the main thread
        // runs on to the restart: the restore's coroutine is then cancelled.
        val held = CountDownLatch(1)
        // The holder thread enters an edit block and sits there, so the store's writer is busy
        // until release counts down.
        val release = CountDownLatch(1)
        val holder = thread { runBlocking { dataStore.edit { held.countDown(); release.await(10, TimeUnit.SECONDS) } } }
        // Waits until the holder is inside its edit before confirming the restore.
        held.await(10, TimeUnit.SECONDS)
        rule.onNodeWithText("Restore these settings?").performClick()
        rule.waitForIdle()
        // Lets the held edit finish, so the restore's queued write can run.
        release.countDown()
        holder.join()
        val deadline = System.currentTimeMillis() + 5_000
        // Polls the store for up to five seconds until the restored DARK value has been written.
        while (stored(themeKey) != "DARK" && System.currentTimeMillis() < deadline) Thread.sleep(10)
        (rule.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView).disposeComposition()
        // Checked after the composition is gone: the value came from the file, not from a later
        // write.
        assertEquals("DARK", stored(themeKey))
    }

    @Test
    fun fileThatIsNoBackupIsRefused() {
        // Plain text, not a settings backup.
        val file = File.createTempFile("notes", ".txt").apply { writeText("shopping list") }
        tap("Restore settings")
        pick(file)
        // The refusal shows as a toast; no confirmation dialog opens.
        rule.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Could not restore the settings." }
        assertTrue(rule.onAllNodes(hasText("Restore these settings?")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun debugLogShowsWhatHappenedAndClears() {
        tap("Debug log")
        // With no purchase, "Unlock for free" fails and writes the entry the log viewer is checked
        // for below.
        tap("Premium")
        rule.onNodeWithText("Unlock for free").performClick()
        // Closes the sheet through its controller, on the main thread.
        rule.runOnIdle { PremiumSheetController.onDismiss() }
        tap("Open debug log")
        rule.onNodeWithText("No purchase to unlock premium with").assertExists()

        // The toolbar icon and the confirmation button are both labelled "Clear": the icon first,
        // then the button.
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNodeWithText("Clear").performClick()
        rule.onNodeWithText("No log entries yet").assertExists()
        assertTrue(DebugLog.entries.value.isEmpty())
        // Switched back off because the Debug log tile turned logging on.
        DebugLog.enabled = false
    }

    @Test
    fun premiumSheetOpensFromAboutAndOnlyAPurchaseUnlocks() {
        tap("Premium")
        // "Get premium" is what the sheet shows while premium is locked.
        rule.onNodeWithText("Get premium").assertExists()
        // The donation path without a purchase leaves premium locked, as the next checks show.
        rule.onNodeWithText("I donated, unlock").performClick()
        rule.onNodeWithText("Unlock for free").performClick()
        rule.onNodeWithText("Get premium").assertExists()
        assertFalse(runBlocking { PremiumManager.isUnlocked.first() })

        // As a purchase the store confirmed would.
        runBlocking { dataStore.edit { it[booleanPreferencesKey("premium_unlocked")] = true } }
        // The sheet follows the stored flag and switches to its unlocked form.
        rule.onNodeWithText("Premium unlocked").assertExists()
        rule.onNodeWithText("Lock premium again").performClick()
        rule.onNodeWithText("Get premium").assertExists()
        // Locking again resets the stored flag, so the manager reports locked.
        assertFalse(runBlocking { PremiumManager.isUnlocked.first() })
    }

    @Test
    fun logRunsSplitByProcessNewestFirstAndCountLevelsUnderTheTag() {
        // A pid other than this process's stands for an earlier run.
        val other = Process.myPid() + 1
        val entries = listOf(
            LogEntry(1, 0, other, Log.ERROR, "Rules", "old run"),
            LogEntry(2, 0, Process.myPid(), Log.INFO, "Rules", "started"),
            LogEntry(3, 0, Process.myPid(), Log.WARN, "Service", "slow"),
            LogEntry(4, 0, Process.myPid(), Log.ERROR, "Rules", "failed"),
        )
        // With tag "Rules", entries 1, 2 and 4 match; the warnings level keeps 1 and 4 of them.
        val state = logViewerState(entries, LogFilter(level = LogLevelFilter.WARNINGS, tag = "Rules"))
        // Runs are split by pid and listed newest first: this process's run holds entry 4, the
        // other run holds entry 1.
        assertEquals(listOf(4L, 1L), state.runs.map { run -> run.entries.single().id })
        assertEquals(listOf(true, false), state.runs.map { it.current })
        // Counts are taken over the three Rules entries: ALL and INFO see 3, while WARNINGS and
        // ERRORS see the two errors.
        assertEquals(mapOf(LogLevelFilter.ALL to 3, LogLevelFilter.INFO to 3, LogLevelFilter.WARNINGS to 2, LogLevelFilter.ERRORS to 2), state.levelCounts)
        // shown counts entries that pass both filters; total counts all 4, whatever their tag.
        assertEquals(2 to 4, state.shown to state.total)
    }
}
