// Stand-in for Google Mobile Ads, which no package registry here serves: only the members that
// AllStarSudokuActivity calls, so that its code runs. It shows and loads no ads.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
