package com.dorvorix.digitaldetox.ui.screens.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The view model of the home screen. */
@HiltViewModel
class HomeViewModel @Inject constructor(application: Application) : AndroidViewModel(application)
