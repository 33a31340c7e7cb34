/*
 * Shows a home-screen card asking the user to finish setup while any rule step still lacks a
 * permission, and renders nothing otherwise. The missing steps are recomputed when the lifecycle
 * state changes or the rule groups emit. Coming back from a settings screen therefore refreshes or
 * hides the card. The icon, the message and the button target all branch on the same two facts:
 * whether the grayscale step is missing and whether write-secure-settings is granted.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.InvertColors
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.grayscaleAppsFeatureId
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.rules.Rules
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupGoal
import com.dorvorix.digitaldetox.util.NavigationUtil
import com.dorvorix.digitaldetox.util.hasWriteSecureSettings
import com.dorvorix.digitaldetox.util.observeAsState

@Composable
fun FinishSetupCard(navViewModel: NavViewModel = NavViewModel.navViewModel()) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Observing the lifecycle as state makes its ordinal a recomposition key, so moving from
    // STARTED back to RESUMED re-runs the remembered permission checks below.
    val lifecycle = lifecycleOwner.lifecycle.observeAsState().value

    val rules by RuleGroups.changes.collectAsState()
    // The cached list is recomputed only when the lifecycle ordinal or the rule set changes, not
    // on every recomposition.
    val setupSteps = remember(lifecycle.ordinal, rules) {
        Rules.stepsMissingPermission(context)
    }

    // An empty list means every step has its permission, so the composable exits before building
    // any UI.
    if (setupSteps.isEmpty()) return

    // This check is keyed only on the lifecycle, so a rule change alone reuses the previous
    // answer.
    val hasWriteSecureSettings = remember(lifecycle.ordinal) {
        hasWriteSecureSettings(context)
    }
    // When GRAY is present it decides the card's content even if other steps are also missing. Any
    // set without GRAY falls through to the overlay branches.
    val waitsForGray = setupSteps.contains(Step.GRAY)

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer
        )
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = if (waitsForGray) Icons.Filled.InvertColors else Icons.Filled.Layers,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            // Weight 1 lets the text take the remaining row width, keeping the button at the end.
            Column(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1F),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.home_finishSetup_title),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    text = stringResource(
                        when {
                            // This combined case must come before the plain waitsForGray case, or
                            // it would never be reached.
                            waitsForGray && hasWriteSecureSettings ->
                                R.string.home_finishSetup_message_grayEffects
                            waitsForGray -> R.string.home_finishSetup_message
                            else -> R.string.home_finishSetup_message_overlay
                        }
                    ),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The branches mirror the message choice: with write-secure-settings, open grayscale
            // feature management; without it, go to Shizuku setup with the grayscale goal;
            // otherwise open the system overlay permission settings.
            TextButton(
                onClick = {
                    if (waitsForGray && hasWriteSecureSettings) {
                        navViewModel.openRoute(
                            NavigationRoutes.ManageFeature(grayscaleAppsFeatureId)
                        )
                    } else if (waitsForGray) {
                        navViewModel.openRoute(
                            NavigationRoutes.ShizukuSetup(ShizukuSetupGoal.GRAYSCALE)
                        )
                    } else {
                        NavigationUtil.openOverlayPermissionsSettings(context)
                    }
                }
            ) {
                FinishSetupActionText()
            }
        }
    }
}
