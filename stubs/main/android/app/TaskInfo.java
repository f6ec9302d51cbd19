// Compile-only stand-in for the API 29-33 device: android.app.TaskInfo with its API 29 stackId field
// (gone from SDK 35), plus the SDK fields the project reads. At run time the SDK's own class wins.
package android.app;

import android.content.ComponentName;

public class TaskInfo {
    public int taskId;
    public int stackId;
    public ComponentName baseActivity;
    public ComponentName topActivity;
    public ComponentName origActivity;
    public ComponentName realActivity;
    public int displayId;
    public boolean isVisible;

    TaskInfo() {
        throw new RuntimeException("Stub!");
    }
}
