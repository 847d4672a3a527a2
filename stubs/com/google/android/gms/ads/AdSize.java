// Stand-in for Google Mobile Ads, which no package registry here serves: only the members that
// AllStarSudokuActivity calls, so that its code runs. It shows and loads no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
