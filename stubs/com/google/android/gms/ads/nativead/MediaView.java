// Stand-in for Google Mobile Ads (play-services-ads) MediaView: an empty FrameLayout.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    private ImageView.ScaleType scaleType;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored here; the real MediaView scales its image by it.
     */
    public void setImageScaleType(ImageView.ScaleType type) {
        scaleType = type;
    }
}
