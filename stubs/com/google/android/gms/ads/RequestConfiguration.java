// Stand-in for Google Mobile Ads, which no package registry here serves: only the members that
// AllStarSudokuActivity calls, so that its code runs. It shows and loads no ads.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
