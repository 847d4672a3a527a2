// Stand-in for Google Mobile Ads, which no package registry here serves: only the members that
// AllStarSudokuActivity calls, so that its code runs. It shows and loads no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain, empty View where the banner would be. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
