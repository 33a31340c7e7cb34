/*
 * Private enum with three cases, Start, End and Window, visible only in this file.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule

private enum class DialGrip { Start, End, Window }
