package com.dorvorix.digitaldetox.ui.screens.app_exceptions

private const val POWER_USE_APP_EXCEPTIONS_THRESHOLD = 8
