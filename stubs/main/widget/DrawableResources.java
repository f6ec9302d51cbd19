// Stand-in for appcompat's ResourceManagerInternal (androidx.appcompat, not on the build): the
// drawable lookup by resource id.
package widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public final class DrawableResources {
    public Drawable getDrawable(Context context, int resId) {
        // Plain lookup only; appcompat's ResourceManagerInternal also applies its own tints and
        // cached drawables.
        return ContextCompat.getDrawable(context, resId);
    }
}
