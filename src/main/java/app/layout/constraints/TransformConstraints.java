/*
 * Twelve mutable transform values. ConstraintState starts the translations at 0, the scales at 1,
 * rotation and rotationX at NaN, rotationY, the pivots and progress at 0, and applyPivot at false,
 * and copies all twelve in clone.
 */
package app.layout.constraints;

import android.util.SparseIntArray;

public final class TransformConstraints {
    public float translationX;
    public float translationY;
    public float translationZ;
    public float scaleX;
    public float scaleY;
    public float rotation;
    public float rotationX;
    public float rotationY;
    public float pivotX;
    public float pivotY;
    public boolean applyPivot;
    public float progress;

    static {
        SparseIntArray array = new SparseIntArray();
        array.append(6, 1);
        array.append(7, 2);
        array.append(8, 3);
        array.append(4, 4);
        array.append(5, 5);
        array.append(0, 6);
        array.append(1, 7);
        array.append(2, 8);
        array.append(3, 9);
        array.append(9, 10);
        array.append(10, 11);
    }
}
