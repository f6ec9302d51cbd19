/*
 * Re-applies the fixed bar-hiding value whenever a reported visibility lacks bit 4; for example, 0
 * triggers it and 4 does not.
 */
package app.launcher;

import android.view.View;

public final class UiVisibilityListener
    implements View.OnSystemUiVisibilityChangeListener {

    public final View view;

    public UiVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & 4) == 0) {
            view.setSystemUiVisibility(5894); // Hide status/navigation bars
        }
    }
}
