package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password

import androidx.compose.runtime.Composable

// Temporary, until issue 9: what the rule group, schedule and exceptions screens call of
// PasswordLockGate.kt, which stays out of the build until then.
@Composable
fun PasswordLockGate(featureId: String? = null, showBanner: Boolean = true, content: @Composable () -> Unit) = content()

@Composable
fun SettingsLockBannerIfNeeded(featureId: String? = null) {}
