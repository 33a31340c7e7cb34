package com.dorvorix.digitaldetox.ui.screens.app_exceptions

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

private const val POWER_USE_APP_EXCEPTIONS_THRESHOLD = 8

/** The view model of the apps and websites a feature or rule group covers. */
@HiltViewModel
class AppExceptionsViewModel @Inject constructor(
    application: Application,
    savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application)
