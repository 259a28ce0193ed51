// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException (Play services are not part of this project).
package com.google.android.gms.common;

/**
 * Thrown when Google Play services is not installed on the device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {

    /**
     * Unlike Play services, this keeps no public errorCode field.
     */
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available (error code " + errorCode + ")");
    }
}
