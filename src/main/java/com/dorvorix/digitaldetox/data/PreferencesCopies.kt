package com.dorvorix.digitaldetox.data

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.PreferencesSerializer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okio.buffer
import okio.sink
import okio.source
import timber.log.Timber

/**
 * Holds two separate copies of the preferences file. Whenever the preferences change, a new copy
 * is written to the file that does not hold the newest readable copy. If the preferences cannot be
 * read, this tries to read the other copy.
 */
class PreferencesCopies(directory: File, name: String) {
    private val copies = listOf(1, 2).map { File(directory, "$name.$it.preferences_pb") }

    /**
     * Restores the most recent copy that could successfully be read.
     */
    fun restore(): Preferences = runBlocking {
        val (file, preferences) = newestReadable() ?: run {
            Timber.e("No copy of the preferences can be read, starting over")
            return@runBlocking emptyPreferences()
        }
        Timber.w("Restored the preferences from %s, written %tc", file.name, file.lastModified())
        preferences
    }

    /**
     * Follows all preference updates and writes them to the copy that is not the newest readable
     * one, in the given [CoroutineScope]. A write waits until [INTERVAL_MS] milliseconds have
     * passed since the newest copy was written; updates are conflated meanwhile.
     */
    fun follow(data: Flow<Preferences>, scope: CoroutineScope) {
        scope.launch {
            data.conflate().catch { e ->
                Timber.w(e, "Stopped copying the preferences")
            }.collect {
                val newest = newestReadable()
                // Skips updates that match the newest readable copy.
                if (it == newest?.second) return@collect
                val now = System.currentTimeMillis()
                val lastWritten = newest?.first?.lastModified() ?: 0L
                // If the newest copy was written 2 minutes ago, this waits 3 minutes. If it has no
                // timestamp (0), this waits 0. If its timestamp is ahead of the clock, this waits
                // the full 5 minutes.
                val wait = (INTERVAL_MS - (now - lastWritten)).coerceIn(0L, INTERVAL_MS)
                delay(wait)
                // Never overwrites the newest readable copy; when neither copy can be read, this
                // is the first file.
                val file = copies.first { copy -> copy != newest?.first }
                try {
                    // Takes the current value after the delay, so the write holds the latest
                    // preferences rather than the one collected.
                    val prefs = data.first()
                    write(file, prefs)
                } catch (e: IOException) {
                    Timber.w(e, "Could not copy the preferences to %s", file.name)
                }
            }
        }
    }

    private suspend fun newestReadable(): Pair<File, Preferences>? {
        for (file in copies.sortedByDescending { it.lastModified() }) {
            val preferences = read(file) ?: continue
            return file to preferences
        }
        return null
    }

    private suspend fun read(file: File): Preferences? {
        // A missing file also has length 0, so it is skipped here.
        if (file.length() == 0L) return null
        return try {
            file.source().buffer().use {
                PreferencesSerializer.readFrom(it)
            }
        } catch (e: IOException) {
            Timber.w(e, "Could not read %s", file.name)
            null
        }
    }

    private suspend fun write(target: File, preferences: Preferences) {
        // Writes and syncs a temporary file and then renames it, so the target never holds a
        // half-written copy.
        val tmp = File("$target.tmp")
        FileOutputStream(tmp).use { stream ->
            val sink = stream.sink().buffer()
            PreferencesSerializer.writeTo(preferences, sink)
            sink.flush()
            stream.fd.sync()
        }
        if (!tmp.renameTo(target)) throw IOException("Could not replace ${target.name}")
    }

    private companion object {
        const val INTERVAL_MS = 5 * 60 * 1000L
    }
}
