package com.dorvorix.digitaldetox.widgets

import android.content.Context

// Temporary, until issue 12: what ScreenTimeSurfaces calls of the widgets.
fun onLocaleOrDensityChanged(context: Context, onChanged: () -> Unit) {}
