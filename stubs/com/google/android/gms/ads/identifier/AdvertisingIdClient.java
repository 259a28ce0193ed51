// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient: it answers as a device without Play services.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

/**
 * The advertising id of the device. This stand-in has no Play services behind it.
 */
public class AdvertisingIdClient {

    /** ConnectionResult.SERVICE_MISSING */
    private static final int SERVICE_MISSING = 1;

    /**
     * Always fails: a device without Play services has no advertising id.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException {
        // Any thread gets this; Play services throws IllegalStateException on the main thread.
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }

    /**
     * The advertising id and the user's "limit ad tracking" choice.
     */
    public static class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
