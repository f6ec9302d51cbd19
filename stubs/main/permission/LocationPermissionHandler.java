// Stand-in for the geolocator plugin's PermissionManager (not on the build): the pending request's
// activity and callbacks, and the location permissions the manifest declares.
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import errors.MissingPermissionException;

import response.CallResult;

public final class LocationPermissionHandler {
    public Activity activity;
    public ErrorCallback errorCallback;
    public ResultCallback resultCallback;

    /** Fine and coarse location, as far as the manifest declares them; neither throws. */
    public static List<String> getRequiredPermissions(Context context) throws MissingPermissionException {
        boolean fine = declares(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = declares(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!fine && !coarse) {
            throw new MissingPermissionException();
        }
        List<String> permissions = new ArrayList<>();
        if (fine) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (coarse) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return permissions;
    }

    private static boolean declares(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /** Answers the call with an error; codes are the plugin's error kinds, counted from 1. */
    public static final class ErrorCallback {
        private static final String[] CODES = {
            "ACTIVITY_MISSING", "ERROR_WHILE_ACQUIRING_POSITION", "LOCATION_SERVICES_DISABLED",
            "PERMISSION_DEFINITIONS_NOT_FOUND", "PERMISSION_DENIED", "PERMISSION_REQUEST_IN_PROGRESS"
        };
        private static final String[] DESCRIPTIONS = {
            "Activity is missing.",
            "An unexpected error occurred while trying to acquire the device's position.",
            "Location services are disabled.",
            "No location permissions are defined in the manifest.",
            "User denied permissions to access the device's location.",
            "Already listening for location updates."
        };

        public final CallResult reply;

        public ErrorCallback(CallResult reply) {
            this.reply = reply;
        }

        public void reportError(int code) {
            reply.error(CODES[code - 1], DESCRIPTIONS[code - 1], null);
        }
    }

    /** Answers the call with the permission status. */
    public static final class ResultCallback {
        public final CallResult reply;

        public ResultCallback(CallResult reply) {
            this.reply = reply;
        }
    }
}
