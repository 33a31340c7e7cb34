/*
 * Carries a caught tap streak's tap count and its rounded-up duration in seconds.
 */
package com.dorvorix.digitaldetox.ui.screens.home

data class DroidCaught(val taps: Int, val seconds: Int)
