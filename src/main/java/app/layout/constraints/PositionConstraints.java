/*
 * Four mutable values; ConstraintState initializes both anchor fields to -1 and bias and offset to
 * NaN, and copies all four in clone.
 */
package app.layout.constraints;

import android.util.SparseIntArray;

public final class PositionConstraints {

    public int anchorId;
    public int anchorSide;
    public float bias;
    public float offset;

    static {
        SparseIntArray array = new SparseIntArray();
        array.append(2, 1);
        array.append(4, 2);
        array.append(5, 3);
        array.append(1, 4);
        array.append(0, 5);
        array.append(3, 6);
    }
}
