package com.dorvorix.digitaldetox.ui.screens.app_exceptions

// Temporary, until issue 8: what the usage statistics call of the exceptions screen.
fun List<String>.joinedNames(): String = joinToString()
