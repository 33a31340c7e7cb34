package com.dorvorix.digitaldetox.ui.screens.home

/** How awake the Droid is, based on recent consecutive taps. */
enum class DroidMood { Asleep, OneEyeOpen, Awake, WideAwake }
