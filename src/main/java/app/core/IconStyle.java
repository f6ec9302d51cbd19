/*
 * Named icon sizes; the constructor takes width first, so DEFAULT is 180 wide and 640 high.
 */
package app.core;

public enum IconStyle {
    DEFAULT(180, 640),
    PRESET(66, 480),
    LIST(28, 240);

    public final int height;
    public final int width;

    IconStyle(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
