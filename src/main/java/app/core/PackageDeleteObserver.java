/*
 * Binder observer for a package deletion that tells the given CallResult, on the main thread,
 * whether returnCode equalled 1; requests for user action are ignored.
 */
package app.core;

import android.content.Intent;
import android.content.pm.IPackageDeleteObserver2;
import android.os.Handler;
import android.os.Looper;

import response.CallResult;

public final class PackageDeleteObserver extends IPackageDeleteObserver2.Stub {
    public final CallResult callback;

    public PackageDeleteObserver(CallResult callback) {
        this.callback = callback;
    }

    @Override
    public final void onPackageDeleted(String packageName, int returnCode, String message) {
        // Binder callbacks arrive on binder threads, so the reply is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> this.callback.success(returnCode == 1));
    }

    @Override
    public final void onUserActionRequired(Intent intent) {
    }
}
