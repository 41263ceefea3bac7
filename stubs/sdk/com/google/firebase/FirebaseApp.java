// Stand-in for Firebase (no Firebase servers here): keeps the application context for the other
// stand-ins.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** The latest call wins: a process starts its application once, a test host once per test. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Firebase's initializeApp(Context) returns the existing default app on a repeat call;
        // here each call replaces it.
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
