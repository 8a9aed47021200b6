// Stand-in for Google Mobile Ads' AdRequest, which no registry here serves. An ad service is not
// rebuilt: this only carries what MainActivity sets on it, and nothing is sent anywhere.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    final List<String> testDevices;
    final String requestAgent;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<String>(builder.testDevices);
        requestAgent = builder.requestAgent;
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<String>();
        private String requestAgent;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder setRequestAgent(String agent) {
            requestAgent = agent;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
