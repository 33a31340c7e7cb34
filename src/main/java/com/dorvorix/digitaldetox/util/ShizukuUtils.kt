package com.dorvorix.digitaldetox.util

import android.content.pm.PackageManager
import java.io.File
import java.util.concurrent.Executors
import rikka.shizuku.Shizuku
import timber.log.Timber

/**
 * Runs shell commands with more rights than the app has: through Shizuku once it runs and granted
 * this app access, otherwise as root where `su` exists.
 */
object ShizukuUtils {

    /** A package name: dot-separated parts of letters, digits and underscores. */
    private val packageNamePattern = Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")

    /** Commands run one after another, away from the caller's thread. */
    private val commands = Executors.newSingleThreadExecutor()

    /** Whether Shizuku runs and this app may use it. */
    fun isShizukuGranted(): Boolean = runCatching {
        Shizuku.pingBinder() && !Shizuku.isPreV11() &&
            Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED
    }.getOrDefault(false)

    /** Where rooted Android devices keep `su`. */
    private val suPaths = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/debug_ramdisk/su")

    /** Whether the device is rooted. */
    fun hasRoot(): Boolean = suPaths.any { File(it).canExecute() }

    /** Whether commands can be run without asking the user each time. */
    fun canExecuteCommandsSilently(): Boolean = isShizukuGranted() || hasRoot()

    /** Whether [name] is a package name, and so safe to put into a command. */
    fun isSafePackageName(name: String): Boolean = packageNamePattern.matches(name)

    /**
     * Runs [script], one command per line, in a shell and reports whether it exited with 0 and
     * what it printed. Returns at once; [callback] is called on a background thread.
     */
    fun executeCommand(script: String, callback: (success: Boolean, output: String?) -> Unit) {
        commands.execute {
            val (success, output) = runCatching {
                val process = if (isShizukuGranted()) newShizukuProcess()
                else Runtime.getRuntime().exec(arrayOf(suPaths.first { File(it).canExecute() }))
                // Closing the input ends the shell once the script ran.
                process.outputStream.bufferedWriter().use { it.write(script); it.newLine() }
                val output = process.inputStream.bufferedReader().readText() +
                    process.errorStream.bufferedReader().readText()
                (process.waitFor() == 0) to output
            }.getOrElse {
                Timber.w(it, "Could not run a shell command")
                false to it.message
            }
            callback(success, output)
        }
    }

    /** A shell run by Shizuku; the API keeps its process call to itself, so it is reached by name. */
    private fun newShizukuProcess(): Process =
        Shizuku::class.java
            .getDeclaredMethod("newProcess", Array<String>::class.java, Array<String>::class.java, String::class.java)
            .apply { isAccessible = true }
            .invoke(null, arrayOf("sh"), null, null) as Process
}
