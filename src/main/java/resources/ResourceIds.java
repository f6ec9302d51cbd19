/*
 * Attribute id arrays for obtainStyledAttributes. LayoutParams reads layoutParamIds by position,
 * so reordering entries changes which field each value fills.
 */
package resources;

public abstract class ResourceIds {
    public static final int[] tintIds = {
            2130903580,
            2130903920
    };

    public static final int[] layoutParamIds = {
            android.R.attr.layout_gravity,
            2130903590,
            2130903591,
            2130903592,
            2130903637,
            2130903646,
            2130903647
    };
}
