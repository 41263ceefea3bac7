// Stand-in for the Google Mobile Ads SDK (no ad server here): an empty view where ad media would go.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No image is ever shown, so the scale type is not kept.
    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }
}
