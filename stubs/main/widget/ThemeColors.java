// Stand-in for appcompat's ThemeUtils (androidx.appcompat, not on the build): theme attribute
// colors and the state sets ServiceHost's tint lists use.
package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

public final class ThemeColors {
    public static final int[] DISABLED_STATE = new int[] {-android.R.attr.state_enabled};
    public static final int[] FOCUSED_STATE = new int[] {android.R.attr.state_focused};
    public static final int[] PRESSED_STATE = new int[] {android.R.attr.state_pressed};
    public static final int[] CHECKED_STATE = new int[] {android.R.attr.state_checked};
    public static final int[] EMPTY_STATE = new int[0];

    public static int themeColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(null, new int[] {attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static ColorStateList themeColorStateList(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(null, new int[] {attr});
        try {
            return a.getColorStateList(0);
        } finally {
            a.recycle();
        }
    }

    /** The attribute's disabled color: a stateful list's own, else the color at the theme's disabledAlpha. */
    public static int disabledThemeColor(Context context, int attr) {
        ColorStateList list = themeColorStateList(context, attr);
        if (list != null && list.isStateful()) {
            return list.getColorForState(DISABLED_STATE, list.getDefaultColor());
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true);
        int color = themeColor(context, attr);
        return ColorUtils.setAlphaComponent(color, Math.round(android.graphics.Color.alpha(color) * value.getFloat()));
    }
}
