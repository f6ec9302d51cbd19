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

    /** Fine and coarse location, as far as the manifest declares them; throws if it declares neither. */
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

    /** Answers the call with an error under the code ServiceHost reports. */
    public static final class ErrorCallback {
        public final CallResult reply;

        public ErrorCallback(CallResult reply) {
            this.reply = reply;
        }

        public void reportError(int code) {
            reply.error(String.valueOf(code), null, null);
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
