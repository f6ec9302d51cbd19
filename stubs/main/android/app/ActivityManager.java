// Compile-only stand-in for the API 29-33 device: android.app.ActivityManager with its API 29 nested
// StackInfo (gone from SDK 35), plus the SDK members the project uses. At run time the SDK's own
// class wins; StackInfo, which SDK 35 lacks, loads from here.
package android.app;

import android.content.ComponentName;

import java.util.List;

public class ActivityManager {
    ActivityManager() {
        throw new RuntimeException("Stub!");
    }

    public static IActivityManager getService() {
        throw new RuntimeException("Stub!");
    }

    public static int getCurrentUser() {
        throw new RuntimeException("Stub!");
    }

    public void forceStopPackage(String packageName) {
        throw new RuntimeException("Stub!");
    }

    public List<RunningServiceInfo> getRunningServices(int maxNum) throws SecurityException {
        throw new RuntimeException("Stub!");
    }

    public static class RunningTaskInfo extends TaskInfo {
        public RunningTaskInfo() {
            throw new RuntimeException("Stub!");
        }
    }

    public static class RunningServiceInfo {
        public ComponentName service;

        public RunningServiceInfo() {
            throw new RuntimeException("Stub!");
        }
    }

    public static class RunningAppProcessInfo {
        public int pid;

        public RunningAppProcessInfo() {
            throw new RuntimeException("Stub!");
        }
    }

    /** A task stack (API 29): its id, tasks, top activity, display and visibility. */
    public static class StackInfo {
        /**
         * Unlike API 29's StackInfo, this one is not Parcelable and lacks its bounds and task
         * names.
         */
        public int stackId;
        public int[] taskIds;
        public ComponentName topActivity;
        public int displayId;
        public boolean visible;

        public StackInfo() {
        }
    }
}
