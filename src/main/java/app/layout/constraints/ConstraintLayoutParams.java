package app.layout.constraints;

import android.view.ViewGroup;

/**
 * Layout params of a constrained child. ConstraintState.applyTo writes the values and then calls
 * refresh, which settles a match-constraint size whose default is wrap.
 */
public final class ConstraintLayoutParams extends ViewGroup.MarginLayoutParams {
    public boolean wrapWidth;
    public boolean wrapHeight;

    public int behavior;
    public int hasBehavior;
    public int anchorGravity;
    public int anchorSide;
    public int anchorId;
    public int insetEdgeMode;
    public int dodgeMode;
    public int insetEdge;
    public int dodgeInsetEdges;
    public int anchorView;
    public int dependencyView;
    public int startAnchor;
    public int endAnchor;
    public int topAnchor;
    public int bottomAnchor;
    public int guideBegin;
    public int guideEnd;
    public int widthDefault;
    public int heightDefault;
    public int widthMax;
    public int heightMax;
    public int widthMin;
    public int heightMin;
    public int widthMatchConstraint;
    public int heightMatchConstraint;
    public int horizontalChainStyle;
    public int verticalChainStyle;
    public int startToEnd;
    public int endToStart;
    public int startToStart;
    public int endToEnd;

    public float gravity;
    public float horizontalBias;
    public float verticalBias;
    public float guidePercent;
    public float widthPercent;
    public float heightPercent;
    public float topToTop;
    public float topToBottom;
    public float verticalChainBias;
    public float verticalWeight;
    public float horizontalWeight;

    public String dimensionRatio;
    public String tag;

    public ConstraintLayoutParams(int width, int height) {
        super(width, height);
    }

    /**
     * A wrap-content side that must keep to its constraints defaults to wrap; a match-constraint
     * (0) side whose default is wrap (1) becomes wrap content kept to its constraints.
     */
    public void refresh() {
        // A wrap-content width that keeps to its constraints gets the wrap default (1).
        if (width == WRAP_CONTENT && wrapWidth && widthDefault == 0) {
            widthDefault = 1;
        }
        if (height == WRAP_CONTENT && wrapHeight && heightDefault == 0) {
            heightDefault = 1;
        }
        // Refresh is repeatable. Width 0 with default 1 becomes WRAP_CONTENT with wrapWidth true,
        // and the first check then leaves it alone.
        if (width == 0 && widthDefault == 1) {
            width = WRAP_CONTENT;
            wrapWidth = true;
        }
        if (height == 0 && heightDefault == 1) {
            height = WRAP_CONTENT;
            wrapHeight = true;
        }
    }
}
