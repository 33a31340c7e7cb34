package com.dorvorix.digitaldetox.ui.screens.shizuku_setup

/** What the Shizuku setup grants: the secure-settings permission for grayscale, or suspending apps. */
enum class ShizukuSetupGoal { GRAYSCALE, SUSPEND }
