package com.dorvorix.digitaldetox

import android.app.Application
import android.content.Context

class DetoxDroidApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        lateinit var appContext: Context
            private set
    }
}
