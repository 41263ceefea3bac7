// Stand-in for the Google Mobile Ads SDK (no ad server here): the start-up state of each mediation
// adapter.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
