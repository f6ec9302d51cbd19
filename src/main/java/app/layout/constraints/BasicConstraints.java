/*
 * Four mutable values; ConstraintState starts alpha at 1.0 and elevation at NaN.
 */
package app.layout.constraints;

public final class BasicConstraints {
    public int visibility;
    public int mode;
    public float alpha;
    public float elevation;
}
