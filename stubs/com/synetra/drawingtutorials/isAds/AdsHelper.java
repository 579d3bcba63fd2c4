package com.synetra.drawingtutorials.isAds;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the banner-ad layer, which is not rebuilt: it shows no ad and leaves the container
 * empty.
 */
public class AdsHelper {

    public void attachBanner(Activity activity, RelativeLayout container) {
    }
}
