/*
 * Sets up process-wide state when the application process starts. It stores itself in a static
 * instance, initializes Firebase, and on Android P and later gives WebView a data-directory suffix
 * in any process other than the main one. It then registers an observer that copies the process
 * foreground state into Consts.isForeGround, and starts Mobile Ads initialization on an IO
 * coroutine.
 */
package com.sollemex.stocklotto.app

import android.app.Application
import android.os.Build
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.sollemex.stocklotto.utils.Consts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned first because the background coroutine below dereferences instance with !!.
        instance = this

        FirebaseApp.initializeApp(this)
        // WebView data directories must be separated per process
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName()
            // The main process is named after the package, so only secondary processes get a
            // suffix and the main one keeps the default directory.
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        // ProcessLifecycleOwner reports start and stop for the process as a whole, not for single
        // activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(AppLifecycleObserver())
        CoroutineScope(Dispatchers.IO).launch {
            MobileAds.initialize(instance!!)
        }
    }

    inner class AppLifecycleObserver : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            Consts.isForeGround = true
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            Consts.isForeGround = false
        }
    }

    companion object {
        /**
         * The getter is synchronized and the setter is private, so only onCreate writes it.
         */
        @get:Synchronized
        @JvmStatic
        var instance: App? = null
            private set
    }
}
