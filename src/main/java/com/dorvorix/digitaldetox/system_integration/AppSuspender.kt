package com.dorvorix.digitaldetox.system_integration

import android.content.pm.ApplicationInfo
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.util.ShizukuUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Blocks apps by suspending them with `pm suspend` through Shizuku, and releases them again with
 * `pm unsuspend`.
 */
object AppSuspender {

    /**
     * Dividing the uid by 100000 gives the user, for example uid 1010123 gives user 10.
     */
    private val PER_USER_RANGE = 100000

    /**
     * Packages that are never suspended, no matter which rules claim them.
     */
    private val NEVER_SUSPENDED = setOf(
        "com.android.settings",
        "com.android.systemui",
        "com.miui.securitycenter",
        "moe.shizuku.privileged.api",
    )

    /**
     * All packages currently suspended by this suspender.
     */
    private var suspendedApps by DataStoreProperty(
        stringSetPreferencesKey("AppSuspender_suspendedApps"), emptySet<String>()
    )

    /**
     * Commands are run one after another in the background.
     */
    private val commands: ExecutorService = Executors.newSingleThreadExecutor()

    /** How long to wait for an answer of the shell before going on. */
    private const val COMMAND_TIMEOUT_S = 30L

    /** Whether suspension can be used right now. */
    val isAvailable: Boolean
        get() = ShizukuUtils.canExecuteCommandsSilently()

    /** Whether any app is currently suspended by this suspender. */
    val hasSuspendedApps: Boolean
        get() = suspendedApps.isNotEmpty()

    /**
     * Suspends the given packages and remembers them for releasing them again.
     *
     * Packages that are not installed or already suspended are skipped. Returns immediately, the
     * shell is asked later.
     */
    fun suspend(packageNames: Collection<String>) {
        // The packages are copied now, so later changes to the caller's collection do not reach
        // the background task.
        val packages = packageNames.toList()
        // There is a single worker thread, so suspends and releases run strictly in the order they
        // were requested.
        commands.execute {
            val suspendable = packages
                // The name ends up in a shell line, so only plain package names may get there.
                .filter { ShizukuUtils.isSafePackageName(it) }
                .filter { it != DetoxDroidApplication.appContext.packageName }
                .filter { it !in NEVER_SUSPENDED }
                .filter { isInstalledAndNotSuspended(it) }
            // When nothing is left to suspend, there is no shell call and the stored list is not
            // changed.
            if (suspendable.isEmpty()) return@execute

            if (!isAvailable) {
                Timber.w("Cannot suspend %s, Shizuku is not available", suspendable)
                return@execute
            }
            // Packages are recorded before the command runs, so a suspend that fails or times out
            // is still released later.
            suspendedApps = suspendedApps + suspendable
            run("pm suspend", suspendable)
        }
    }

    /**
     * Lifts all suspensions made by this suspender.
     */
    fun releaseAll() {
        releaseAllExcept(emptySet())
    }

    /**
     * Lifts all suspensions made by this suspender, except for the given packages.
     *
     * The kept packages stay in the list, so that a later round of releasing cleans them up as
     * well.
     *
     * @param keep packages that must keep their suspension.
     */
    fun releaseAllExcept(keep: Set<String>) {
        commands.execute {
            // Kept packages stay in the stored list and are not unsuspended in this round.
            val packages = (suspendedApps - keep).toList()
            if (packages.isEmpty()) return@execute

            if (!isAvailable) {
                // The list is persistent, so the next attempt will clean up.
                Timber.w("Cannot release %s yet, Shizuku is not available", packages)
                return@execute
            }
            // Packages leave the list only when the shell reports success. Otherwise the next
            // release tries them again.
            if (run("pm unsuspend", packages)) {
                suspendedApps = suspendedApps - packages.toSet()
            }
        }
    }

    /**
     * Checks whether the package is installed and not suspended right now.
     */
    private fun isInstalledAndNotSuspended(packageName: String): Boolean {
        return try {
            val flags = DetoxDroidApplication.appContext.packageManager.getApplicationInfo(packageName, 0).flags
            (flags and ApplicationInfo.FLAG_SUSPENDED) == 0
        } catch (t: Throwable) {
            // Not installed or not visible to this app.
            false
        }
    }

    /**
     * Runs '<pm command> --user <user> <package>' for all packages in one shell call.
     *
     * The user is the one this app runs in.
     *
     * @return whether the shell reported success - a timeout counts as no.
     */
    private fun run(command: String, packages: List<String>): Boolean {
        val user = android.os.Process.myUid() / PER_USER_RANGE
        // One command per line.
        val script = packages.joinToString("\n") { "$command --user $user $it" }

        val done = CountDownLatch(1)
        // If no answer arrives within the timeout, this stays false and the call counts as failed.
        var success = false
        ShizukuUtils.executeCommand(script) { successResult, outputResult ->
            Timber.i("%s %s: success=%b %s", command, packages, successResult, outputResult)
            success = successResult
            done.countDown()
        }
        // The wait blocks the worker thread, so queued commands wait behind it for up to 30
        // seconds.
        if (!done.await(COMMAND_TIMEOUT_S, TimeUnit.SECONDS)) {
            Timber.w("%s %s: no answer, going on", command, packages)
        }
        return success
    }
}
