package com.dorvorix.digitaldetox.ui.screens.logs

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import com.dorvorix.digitaldetox.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shares the entries [state] shows, oldest first as logcat lines under a line naming the [filter]
 * that chose them, as a file in the cache's logs/ (which res/xml/debug_log_paths hands out).
 */
internal suspend fun shareLog(context: Context, state: LogViewerState, filter: State<LogFilter>) {
    val file = File(context.cacheDir, "logs/debug-log.txt")
    withContext(Dispatchers.IO) {
        file.parentFile?.mkdirs()
        val lines = state.runs.asReversed().flatMap { run -> run.entries.asReversed().map { it.toLogcatLine() } }
        file.writeText((listOf("# ${filter.value}") + lines).joinToString("\n", postfix = "\n"))
    }
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.logs", file)
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, context.getString(R.string.debugLog_share)))
}
