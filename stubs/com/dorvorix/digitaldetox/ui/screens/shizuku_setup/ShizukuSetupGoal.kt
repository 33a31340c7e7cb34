package com.dorvorix.digitaldetox.ui.screens.shizuku_setup

// Temporary, until issue 9.
enum class ShizukuSetupGoal { GRAYSCALE, SUSPEND }
