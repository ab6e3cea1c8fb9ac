// Stand-in for Google Play services' exception for Play services that need an update (not served).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
