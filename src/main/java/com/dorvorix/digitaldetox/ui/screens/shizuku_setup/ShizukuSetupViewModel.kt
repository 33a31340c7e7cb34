package com.dorvorix.digitaldetox.ui.screens.shizuku_setup

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import com.dorvorix.digitaldetox.util.ShizukuUtils
import com.dorvorix.digitaldetox.util.hasWriteSecureSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import rikka.shizuku.Shizuku
import timber.log.Timber

/** How far the setup of the Shizuku helper app has come, in the order of the wizard's steps. */
enum class ShizukuSetupState { NOT_INSTALLED, INSTALLED_NOT_RUNNING, RUNNING_NOT_GRANTED, READY, COMPLETED }

/**
 * Walks through setting up Shizuku for a [ShizukuSetupGoal], which the screen passes as "goal".
 * Grayscale is complete once this app may write secure settings; suspending apps once Shizuku
 * lets this app run its commands.
 */
@HiltViewModel
class ShizukuSetupViewModel @Inject constructor(
    application: Application,
    savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {
    private val goal = ShizukuSetupGoal.valueOf(savedStateHandle["goal"]!!)

    private val _setupState = MutableStateFlow(ShizukuSetupState.NOT_INSTALLED)
    val setupState: StateFlow<ShizukuSetupState> = _setupState.asStateFlow()

    private val _isRootAvailable = MutableStateFlow(false)
    /** Whether the device has a `su`, which can grant the permission without Shizuku. */
    val isRootAvailable: StateFlow<Boolean> = _isRootAvailable.asStateFlow()

    private val permissionResult = Shizuku.OnRequestPermissionResultListener { _, _ -> refreshState() }

    init {
        Shizuku.addRequestPermissionResultListener(permissionResult)
        refreshState()
    }

    override fun onCleared() {
        Shizuku.removeRequestPermissionResultListener(permissionResult)
    }

    fun refreshState() {
        val context = getApplication<Application>()
        val installed = runCatching { context.packageManager.getPackageInfo(SHIZUKU_PACKAGE, 0) }.isSuccess
        val running = installed && Shizuku.pingBinder()
        val granted = running && !Shizuku.isPreV11() && Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED
        _setupState.value = when {
            goal == ShizukuSetupGoal.GRAYSCALE && hasWriteSecureSettings(context) -> ShizukuSetupState.COMPLETED
            !installed -> ShizukuSetupState.NOT_INSTALLED
            !running -> ShizukuSetupState.INSTALLED_NOT_RUNNING
            !granted -> ShizukuSetupState.RUNNING_NOT_GRANTED
            goal == ShizukuSetupGoal.SUSPEND -> ShizukuSetupState.COMPLETED
            else -> ShizukuSetupState.READY
        }
        _isRootAvailable.value = ShizukuUtils.hasRoot()
    }

    /** Asks Shizuku to let this app use it; the answer refreshes the state. */
    fun requestPermission() {
        runCatching { Shizuku.requestPermission(PERMISSION_REQUEST_CODE) }
            .onFailure { Timber.w(it, "Could not ask Shizuku for its permission") }
    }

    /** Grants this app the secure-settings permission through Shizuku, or root where Shizuku is not granted. */
    fun grantSecureSettings() {
        ShizukuUtils.executeCommand(grantCommand()) { success, output ->
            Timber.i("Granting secure settings through Shizuku: success=%b %s", success, output)
            refreshState()
        }
    }

    /** Grants this app the secure-settings permission through root. */
    fun grantViaRoot() = grantSecureSettings()

    private fun grantCommand() =
        "pm grant ${getApplication<Application>().packageName} ${Manifest.permission.WRITE_SECURE_SETTINGS}"

    private companion object {
        const val SHIZUKU_PACKAGE = "moe.shizuku.privileged.api"
        const val PERMISSION_REQUEST_CODE = 1
    }
}
