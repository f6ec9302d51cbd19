// Stand-in for the geolocator plugin's PermissionUndefinedException (not on the build): the
// manifest declares no location permission.
package errors;

public class MissingPermissionException extends Exception {
}
