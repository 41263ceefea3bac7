// Stand-in for the Google Mobile Ads SDK (no ad server here): called when start-up finishes.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
