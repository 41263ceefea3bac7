// Stand-in for the Google Mobile Ads SDK (no ad server here): the start-up state of one mediation
// adapter.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
