/*
 * Checks the file-backed preferences store. A value set through DataStoreProperty is found by a
 * new store opened on a copy of the file, and a corrupt file is read back from the numbered copy
 * that preferencesWithCopies keeps beside it. Each store runs in its own IO scope, which is
 * cancelled and joined before the test goes on.
 */
package com.dorvorix.digitaldetox.data

import android.app.Application
import androidx.datastore.preferences.core.PreferencesSerializer
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.preferencesOf
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import okio.buffer
import okio.sink
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStoreTest {
    private val key = intPreferencesKey("test_limit")
    private val dir = File(ApplicationProvider.getApplicationContext<Application>().filesDir, "stores")

    /** Reads [file] the way the next start of the app does, then closes the store again. */
    private fun readAsOnNextStart(file: File) = runBlocking {
        val scope = CoroutineScope(Dispatchers.IO + Job())
        try {
            preferencesWithCopies(file, scope).data.first()[key]
        } finally {
            // Cancelling the scope ends the store, and joining waits until it has stopped, so no
            // two stores work on one file at once.
            scope.coroutineContext.job.cancelAndJoin()
        }
    }

    @Test
    fun propertyValueSurvivesANewStoreOnTheFile() {
        var limit by DataStoreProperty(key, 0)
        limit = 42
        dir.mkdirs()
        // Reading a copy leaves the app's own store on dataStoreFile untouched.
        val restarted = dataStoreFile.copyTo(File(dir, "restarted.preferences_pb"), overwrite = true)
        assertEquals(42, readAsOnNextStart(restarted))
        assertEquals(42, limit)
    }

    @Test
    fun corruptFileIsRestoredFromItsCopy() {
        dir.mkdirs()
        val file = File(dir, "test.preferences_pb")
        file.sink().buffer().use { runBlocking { PreferencesSerializer.writeTo(preferencesOf(key to 7), it) } }
        // Opening the store makes its follower write the first copy at once.
        val copy = File(dir, "test.1.preferences_pb")
        val scope = CoroutineScope(Dispatchers.IO + Job())
        preferencesWithCopies(file, scope)
        val deadline = System.currentTimeMillis() + 10_000
        // The copy is written in the background, so this polls every 20 ms for up to 10 seconds
        // until it has content. After the deadline the test goes on even if the copy is still
        // empty.
        while (copy.length() == 0L && System.currentTimeMillis() < deadline) Thread.sleep(20)
        runBlocking { scope.coroutineContext.job.cancelAndJoin() }

        // These bytes do not parse as preferences, so reading has to fall back to the copy that
        // holds 7.
        file.writeBytes(byteArrayOf(-1, -1, -1))
        assertEquals(7, readAsOnNextStart(file))
    }
}
