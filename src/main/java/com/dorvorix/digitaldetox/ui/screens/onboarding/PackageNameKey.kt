/*
 * Key function for app rows: each row's key is its package name, so rows with equal names share a
 * key.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

internal object PackageNameKey : (OnboardingAppRow) -> String {
    override fun invoke(row: OnboardingAppRow): String = row.packageName
}
