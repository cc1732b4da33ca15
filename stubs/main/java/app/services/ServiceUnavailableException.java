// Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException (Play
// services) under the name the app's map client uses: the map service cannot be reached.
package app.services;

public final class ServiceUnavailableException extends Exception {
}
