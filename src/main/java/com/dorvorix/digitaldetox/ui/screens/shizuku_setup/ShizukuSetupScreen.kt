/*
 * Shows a setup wizard whose content follows the goal passed in (GRAYSCALE or SUSPEND) and the
 * state flows of ShizukuSetupViewModel. The screen collects setupState and isRootAvailable, and it
 * asks the view model to refresh every time the screen resumes. When the state is COMPLETED it
 * shows a success card; otherwise it shows numbered steps whose done and active flags come from
 * that state. Small helpers map the goal to string resources, WizardStep draws each card, and two
 * functions start activities outside the app for installing and opening the external package.
 */
package com.dorvorix.digitaldetox.ui.screens.shizuku_setup

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.widgets.IconCard
import com.dorvorix.digitaldetox.util.NavigationUtil
import com.dorvorix.digitaldetox.util.observeAsState
import dev.olshevski.navigation.reimagined.hilt.hiltViewModel

/**
 * The view model gets the goal as a default argument, under the key "goal" with the enum's name,
 * so it can read the goal on its own side. The goal parameter also picks the title, intro, hint
 * and completion strings, and it decides whether step 4 appears.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShizukuSetupScreen(
    goal: ShizukuSetupGoal,
    viewModel: ShizukuSetupViewModel =
        hiltViewModel(defaultArguments = bundleOf("goal" to goal.name)),
    navViewModel: NavViewModel = NavViewModel.navViewModel(),
) {
    // The context is captured during composition because the step 1 and step 2 button callbacks
    // need it to start activities.
    val context = LocalContext.current
    // Each value emitted by the view model's flow causes a recomposition, so the step flags below
    // always reflect the latest state.
    val setupState by viewModel.setupState.collectAsState()
    val isRootAvailable by viewModel.isRootAvailable.collectAsState()

    // Re-check setup state whenever the screen resumes
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // resumeEvent changes with each lifecycle event, and that restarts the keyed effect below.
    val resumeEvent by lifecycle.observeAsState()
    // The effect runs on every lifecycle change but only acts on ON_RESUME. This catches the user
    // coming back after installing or starting the external app, or after answering a permission
    // prompt.
    LaunchedEffect(resumeEvent) {
        if (resumeEvent == Lifecycle.Event.ON_RESUME) {
            viewModel.refreshState()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(getTitleRes(goal))) },
                navigationIcon = {
                    IconButton(onClick = { navViewModel.navigateBack() }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            // The COMPLETED state replaces the whole wizard, and its only action leaves the
            // screen.
            if (setupState == ShizukuSetupState.COMPLETED) {
                IconCard(icon = Icons.Default.CheckCircle) {
                    Text(stringResource(getCompletedMessageRes(goal)))
                }

                Button(
                    onClick = { navViewModel.navigateBack() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                ) {
                    Text(stringResource(android.R.string.ok))
                }
            } else {
                // Brief intro
                Text(
                    text = stringResource(getIntroRes(goal)),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(bottom = 12.dp)
                )

                // The root shortcut is shown above the steps, not in place of them, so the manual
                // path stays available.
                if (isRootAvailable) {
                    IconCard(icon = Icons.Default.Tag) {
                        Button(onClick = { viewModel.grantViaRoot() }) {
                            Text(stringResource(R.string.noPermissions_rooted_go))
                        }
                    }
                }

                // Step 1: Install Shizuku
                WizardStep(
                    number = 1,
                    title = stringResource(R.string.shizukuSetup_step1_title),
                    description = stringResource(R.string.shizukuSetup_step1_description),
                    done = setupState != ShizukuSetupState.NOT_INSTALLED,
                    active = setupState == ShizukuSetupState.NOT_INSTALLED,
                ) {
                    // Step 1 is done for every state except NOT_INSTALLED. For example, in
                    // INSTALLED_NOT_RUNNING step 1 shows a check, step 2 is active, and step 3 is
                    // dimmed and collapsed.
                    Button(onClick = { openShizukuPlayStorePage(context) }) {
                        Text(stringResource(R.string.shizukuSetup_step1_title))
                    }
                }

                // Step 2: Start Shizuku
                WizardStep(
                    number = 2,
                    title = stringResource(R.string.shizukuSetup_step2_title),
                    description = stringResource(R.string.shizukuSetup_step2_description) +
                        "\n\n" + stringResource(getRebootHintRes(goal)),
                    done = setupState in listOf(ShizukuSetupState.RUNNING_NOT_GRANTED, ShizukuSetupState.READY),
                    active = setupState == ShizukuSetupState.INSTALLED_NOT_RUNNING,
                ) {
                    // Step 2 is done in RUNNING_NOT_GRANTED and READY, and active only in
                    // INSTALLED_NOT_RUNNING. Its description above joins the shared text and the
                    // goal-specific reboot hint with a blank line between them.
                    Button(onClick = { openShizukuApp(context) }) {
                        Text(stringResource(R.string.shizukuSetup_step2_title))
                    }
                }

                // Step 3: Grant permission
                WizardStep(
                    number = 3,
                    title = stringResource(R.string.shizukuSetup_step3_title),
                    description = stringResource(R.string.shizukuSetup_step3_description),
                    done = setupState == ShizukuSetupState.READY,
                    active = setupState == ShizukuSetupState.RUNNING_NOT_GRANTED,
                ) {
                    // Step 3 is active only in RUNNING_NOT_GRANTED. This button asks the view
                    // model for the permission, and the new state arrives through setupState.
                    Button(onClick = { viewModel.requestPermission() }) {
                        Text(stringResource(R.string.shizukuSetup_step3_title))
                    }
                }

                // Step 4: only needed for Grayscale
                if (goal == ShizukuSetupGoal.GRAYSCALE) {
                    // Step 4 is never marked done here. It becomes active once the state is READY,
                    // so for GRAYSCALE in READY the first three steps show checks and this one is
                    // expanded. For SUSPEND in READY all three steps show checks and none is
                    // expanded. The screen leaves the wizard only when the state becomes
                    // COMPLETED.
                    WizardStep(
                        number = 4,
                        title = stringResource(R.string.shizukuSetup_step4_title),
                        description = stringResource(R.string.shizukuSetup_step4_description),
                        done = false,
                        active = setupState == ShizukuSetupState.READY,
                    ) {
                        // Granting is handled by the view model, and the visible result depends on
                        // setupState moving to COMPLETED afterwards.
                        Button(onClick = { viewModel.grantSecureSettings() }) {
                            Text(stringResource(R.string.shizukuSetup_step4_title))
                        }
                    }
                }
            }
        }
    }
}

/**
 * This when, like the three below it, covers every goal constant as an expression, so adding a new
 * goal fails to compile until it gets strings here.
 */
@StringRes
private fun getTitleRes(goal: ShizukuSetupGoal) =
    when (goal) {
        ShizukuSetupGoal.GRAYSCALE -> R.string.shizukuSetup_title
        ShizukuSetupGoal.SUSPEND -> R.string.shizukuSetup_suspend_title
    }

/**
 * Gives the intro text shown above the steps while setup is not complete.
 */
@StringRes
private fun getIntroRes(goal: ShizukuSetupGoal) =
    when (goal) {
        ShizukuSetupGoal.GRAYSCALE -> R.string.shizukuSetup_intro
        ShizukuSetupGoal.SUSPEND -> R.string.shizukuSetup_suspend_intro
    }

/**
 * The result is appended to step 2's shared description, so only the hint differs between goals.
 */
@StringRes
private fun getRebootHintRes(goal: ShizukuSetupGoal) =
    when (goal) {
        ShizukuSetupGoal.GRAYSCALE -> R.string.shizukuSetup_step2_rebootHint
        ShizukuSetupGoal.SUSPEND -> R.string.shizukuSetup_suspend_step2_rebootHint
    }

/**
 * Gives the message inside the success card shown for COMPLETED.
 */
@StringRes
private fun getCompletedMessageRes(goal: ShizukuSetupGoal) =
    when (goal) {
        ShizukuSetupGoal.GRAYSCALE -> R.string.shizukuSetup_completed_message
        ShizukuSetupGoal.SUSPEND -> R.string.shizukuSetup_suspend_completed_message
    }

/**
 * Draws one step as a card. Its look follows the two flags: an active card uses the secondary
 * container colour, a card that is neither active nor done is drawn at half opacity, and the
 * description and action buttons appear only when the card is active. A card that is done but not
 * active shows just the check badge and the title.
 */
@Composable
private fun WizardStep(
    number: Int,
    title: String,
    description: String,
    done: Boolean,
    active: Boolean,
    actions: @Composable () -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .alpha(if (active || done) 1f else 0.5f),
        colors = CardDefaults.cardColors(
            containerColor = if (active)
                MaterialTheme.colorScheme.secondaryContainer
            else
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
        )
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Number badge
                Surface(
                    modifier = Modifier.size(28.dp),
                    shape = CircleShape,
                    color = if (done) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.surface,
                ) {
                    // The 28dp circular badge shows a check on the primary colour when the step is
                    // done, and otherwise the step number on the surface colour.
                    Box(contentAlignment = Alignment.Center) {
                        if (done) {
                            Icon(
                                Icons.Default.Check,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.onPrimary,
                                modifier = Modifier.size(16.dp)
                            )
                        } else {
                            Text(
                                text = number.toString(),
                                style = MaterialTheme.typography.labelLarge
                            )
                        }
                    }
                }
                Text(
                    text = title,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(start = 12.dp)
                )
            }

            // The description and actions are composed only while the step is active, so inactive
            // steps never expose their buttons.
            if (active) {
                Text(
                    text = description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 8.dp, bottom = 8.dp)
                )
                actions()
            }
        }
    }
}

/**
 * Hands two view intents to NavigationUtil.startFirstAvailable in this order: the market-scheme
 * link first, then the web store page as the second option.
 */
private fun openShizukuPlayStorePage(context: Context) {
    NavigationUtil.startFirstAvailable(
        context,
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=moe.shizuku.privileged.api")
        ),
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=moe.shizuku.privileged.api")
        )
    )
}

private fun openShizukuApp(context: Context) {
    // getLaunchIntentForPackage returns null when a package is not installed or has no launcher
    // activity, so the second package id is tried only when the first gives nothing.
    val intent = context.packageManager.getLaunchIntentForPackage("moe.shizuku.privileged.api")
        ?: context.packageManager.getLaunchIntentForPackage("moe.shizuku.manager")
    // When neither package yields an intent, the tap does nothing. runCatching discards any
    // exception thrown while starting the activity, so a failed launch does not crash the screen.
    if (intent != null) context.runCatching { startActivity(intent) }
}
