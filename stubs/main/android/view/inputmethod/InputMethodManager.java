// Compile-only stand-in for the API 29-33 device: android.view.inputmethod.InputMethodManager with
// reportActivityView (gone from SDK 35). At run time the SDK's own class wins.
package android.view.inputmethod;

import android.graphics.Matrix;

public final class InputMethodManager {
    InputMethodManager() {
        throw new RuntimeException("Stub!");
    }

    public void reportActivityView(int childDisplayId, Matrix matrix) {
        throw new RuntimeException("Stub!");
    }
}
