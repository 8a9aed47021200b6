// Stand-in for Google Mobile Ads' AdRequest, which no registry here serves. An ad service is not
// rebuilt: the builder takes what MainActivity sets on it, and nothing is sent anywhere.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {
        /**
         * Drops the id, unlike the library, which registers a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setRequestAgent(String agent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
