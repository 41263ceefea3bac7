// Stand-in for the AppLovin SDK (no AppLovin here): keeps the mediation provider and finishes
// start-up at once.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private String mediationProvider;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /** Calls the listener on the main thread. */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        // AppLovin's SDK starts up before it calls back, and passes a configuration to the
        // listener; here nothing starts and the listener gets no argument.
        new Handler(Looper.getMainLooper()).post(listener::onSdkInitialized);
    }

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }
}
