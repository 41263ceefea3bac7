// Stand-in for the AnyMind APS helper (no APS here): builds the request bundles from what it is
// given and starts nothing.
package com.anymind.anysdk;

import android.content.Context;
import android.os.Bundle;

public final class AnyManagerAPSUtil {
    private static final String KEY_SLOT_ID = "slot_id";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    private AnyManagerAPSUtil() {
    }

    public static void initialize(Context context, String appId) {
    }

    public static Bundle createAdMobBannerRequestBundle(String slotId, int width, int height) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SLOT_ID, slotId);
        bundle.putInt(KEY_WIDTH, width);
        bundle.putInt(KEY_HEIGHT, height);
        return bundle;
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotId) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SLOT_ID, slotId);
        return bundle;
    }

    public static Class<?> getAPSAdMobCustomEventClass() {
        return APSAdMobCustomEvent.class;
    }

    /** The class the APS extras are filed under in an ad request. */
    public static final class APSAdMobCustomEvent {
        private APSAdMobCustomEvent() {
        }
    }
}
