// Stand-in for the Google Mobile Ads SDK (no ad server here): an empty Ad Manager banner view whose
// every load reports no fill.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class AdManagerAdView extends AdView {
    public AdManagerAdView(Context context) {
        super(context);
    }
}
