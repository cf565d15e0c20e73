// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads). The ad service cannot be
// reached here; a request only carries what the app's code builds into it.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        /** Old API: marks a test device; the stand-in serves no ads to any device. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
