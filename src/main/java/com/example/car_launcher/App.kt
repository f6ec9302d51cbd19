package com.example.car_launcher

import android.app.Application

/**
 * The application; instance is set once the process has created it.
 */
class App : Application() {
    companion object {
        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
