package com.dorvorix.digitaldetox.ui.screens.onboarding

// Temporary, until issue 7: what the About screen calls of the onboarding state. Never locked.
object OnboardingState {
    fun isOnboardingLocked(): Boolean = false
}
