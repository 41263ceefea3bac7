// Stand-in for the Google Mobile Ads SDK (no ad server here): the error every ad load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
