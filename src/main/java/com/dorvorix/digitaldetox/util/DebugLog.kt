package com.dorvorix.digitaldetox.util

import android.os.Process
import android.util.Log
import androidx.datastore.preferences.core.booleanPreferencesKey
import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.data.DataStoreProperty
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

/** One line of the debug log. [pid] tells the runs of the app apart. */
data class LogEntry(
    val id: Long,
    val timeMs: Long,
    val pid: Int,
    val priority: Int,
    val tag: String?,
    val message: String,
) {
    /** The entry as logcat prints it. */
    fun toLogcatLine(): String {
        val level = "VDIWEA".getOrElse(priority - Log.VERBOSE) { '?' }
        val time = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(Date(timeMs))
        return "$time $pid $level ${tag.orEmpty()}: $message"
    }
}

/**
 * The debug log the user can switch on: what the app logs through Timber, kept on this device in
 * the cache (logs/, shared through debug_log_paths) across runs, up to [MAX_ENTRIES] entries.
 */
object DebugLog {
    private const val MAX_ENTRIES = 2000

    private var stored by DataStoreProperty(booleanPreferencesKey("debugLog_enabled"), false)

    private val file by lazy { File(DetoxDroidApplication.appContext.cacheDir, "logs/debug.log") }

    private val _entries by lazy { MutableStateFlow(load()) }
    val entries: StateFlow<List<LogEntry>> by lazy { _entries.asStateFlow() }

    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) = add(priority, tag, message)
    }

    var enabled: Boolean
        get() = stored
        set(value) {
            stored = value
            start()
        }

    /** Plants the log into Timber while it is switched on, and takes it out otherwise. */
    fun start() {
        if (enabled && tree !in Timber.forest()) Timber.plant(tree) else if (!enabled && tree in Timber.forest()) Timber.uproot(tree)
    }

    @Synchronized
    private fun add(priority: Int, tag: String?, message: String) {
        val entry = LogEntry((_entries.value.lastOrNull()?.id ?: 0L) + 1, System.currentTimeMillis(), Process.myPid(), priority, tag, message)
        _entries.update { (it + entry).takeLast(MAX_ENTRIES) }
        // A log that cannot be written is kept in memory only.
        runCatching {
            file.parentFile?.mkdirs()
            file.appendText(listOf(entry.id, entry.timeMs, entry.pid, priority, tag.orEmpty(), escape(message)).joinToString("\t") + "\n")
        }
    }

    @Synchronized
    fun clear() {
        _entries.value = emptyList()
        file.delete()
    }

    private fun load(): List<LogEntry> = runCatching {
        val lines = file.readLines()
        // The file keeps growing while the app logs, so it is cut back to the kept entries here.
        if (lines.size > MAX_ENTRIES) file.writeText(lines.takeLast(MAX_ENTRIES).joinToString("") { it + "\n" })
        lines.mapNotNull { line ->
            val parts = line.split('\t', limit = 6)
            if (parts.size < 6) return@mapNotNull null
            LogEntry(parts[0].toLong(), parts[1].toLong(), parts[2].toInt(), parts[3].toInt(), parts[4].ifEmpty { null }, unescape(parts[5]))
        }.takeLast(MAX_ENTRIES)
    }.getOrDefault(emptyList())

    private fun escape(text: String) = text.replace("\\", "\\\\").replace("\n", "\\n").replace("\t", "\\t")

    private fun unescape(text: String) = Regex("""\\([\\nt])""").replace(text) {
        when (it.groupValues[1]) { "n" -> "\n"; "t" -> "\t"; else -> "\\" }
    }
}
