package app.core;

import android.content.Intent;
import android.content.pm.IPackageDeleteObserver2;

import D1.m_2;

public final class PackageDeleteObserver extends IPackageDeleteObserver2.Stub {
    public final m_2 callback;

    public PackageDeleteObserver(m_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onPackageDeleted(String packageName, int returnCode, String message) {
        // Only return code 1 counts as success; every other code reports false.
        this.callback.c(returnCode == 1);
    }

    /**
     * Nothing is done here, so a deletion needing user action never calls back.
     */
    @Override
    public final void onUserActionRequired(Intent intent) {
    }
}
