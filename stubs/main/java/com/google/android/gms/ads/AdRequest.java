// Stand-in for the AdMob SDK's AdRequest (no registry serves it): a plain request with no targeting.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        /**
         * The ID is dropped; AdMob's Builder keeps it so that device is served test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
