/*
 * Shows a shell command that grants a permission, lets the user copy it, and where possible runs
 * it on the device itself. A single run lambda serves both the root card and the Shizuku card: it
 * sends the command through ShizukuUtils and, on success, goes back through the NavViewModel. When
 * Shizuku is not granted, the Shizuku card sends the user to the Shizuku setup instead, and a text
 * button at the end opens the help link.
 */
package com.dorvorix.digitaldetox.ui.screens.permissions_required

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.screens.about.AppBackButton
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupGoal
import com.dorvorix.digitaldetox.ui.widgets.CopyableText
import com.dorvorix.digitaldetox.ui.widgets.IconCard
import com.dorvorix.digitaldetox.util.ShizukuUtils
import timber.log.Timber

/**
 * A permission no app can ask for: the [command] that grants it from a computer, and, where the
 * device allows, a button that runs it as root or through Shizuku. Shizuku's setup is offered
 * where the command supports it.
 */
@Composable
fun PermissionsRequiredScreen(
    command: GrantPermissionsCommand,
    navViewModel: NavViewModel = NavViewModel.navViewModel(),
) {
    // Taken here because LocalUriHandler can only be read during composition, not inside the click
    // lambda below.
    val uriHandler = LocalUriHandler.current
    // Granted, the permission is there: the screen leaves itself.
    val run = {
        ShizukuUtils.executeCommand(command.command.removePrefix("adb shell ")) { success, output ->
            Timber.i("Granting through a shell: success=%b %s", success, output)
            // The callback is not assumed to come on the main thread, so the navigation is posted
            // to the main looper; on failure the result is only logged and the screen stays.
            if (success) Handler(Looper.getMainLooper()).post { navViewModel.navigateBack() }
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.noPermissions_title)) },
                navigationIcon = { AppBackButton(navViewModel) },
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(vertical = 8.dp)
        ) {
            Column(Modifier.padding(horizontal = 16.dp)) {
                Text(stringResource(R.string.noPermissions_message))
                Text(
                    stringResource(R.string.noPermissions_command),
                    modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                    style = MaterialTheme.typography.titleSmall,
                )
                // Shows the command whole, with its adb shell prefix, since it is meant to be run
                // from a computer; run strips that prefix because there the command runs in a
                // shell on the device.
                CopyableText(
                    text = command.command,
                    messageTitle = stringResource(R.string.noPermissions_copy),
                    messageText = stringResource(R.string.noPermissions_copied),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The root and Shizuku cards do not depend on each other, so a rooted device whose
            // command supports Shizuku shows both, and both buttons run the same command.
            if (ShizukuUtils.hasRoot()) {
                IconCard(icon = Icons.Default.Tag) {
                    Text(stringResource(R.string.noPermissions_rooted))
                    Button(onClick = run, modifier = Modifier.align(Alignment.End)) {
                        Text(stringResource(R.string.noPermissions_rooted_go))
                    }
                }
            }
            if (command.supportsShizuku) {
                IconCard(icon = Icons.Default.Build) {
                    // Without Shizuku access the command cannot run here, so the card offers the
                    // setup instead; that route is opened with the GRAYSCALE goal whatever the
                    // command is.
                    if (ShizukuUtils.isShizukuGranted()) {
                        Text(stringResource(R.string.noPermissions_shizuku))
                        Button(onClick = run, modifier = Modifier.align(Alignment.End)) {
                            Text(stringResource(R.string.noPermissions_shizuku_go))
                        }
                    } else {
                        Text(stringResource(R.string.noPermissions_shizukuWizard))
                        Button(
                            onClick = { navViewModel.openRoute(NavigationRoutes.ShizukuSetup(ShizukuSetupGoal.GRAYSCALE)) },
                            modifier = Modifier.align(Alignment.End),
                        ) {
                            Text(stringResource(R.string.noPermissions_shizukuWizard_go))
                        }
                    }
                }
            }
            // Read here because stringResource is composable and cannot be called inside onClick.
            val helpLink = stringResource(R.string.about_github_link)
            TextButton(onClick = { uriHandler.openUri(helpLink) }, modifier = Modifier.padding(horizontal = 8.dp)) {
                Text(stringResource(R.string.noPermissions_visitGitHub))
            }
        }
    }
}
