package app.layout.constraints;

/**
 * Layout values for one view: size, anchors, margins, chains, guides and behavior. ConstraintState
 * gives them their starting values, copies them in clone and writes them to params in applyTo.
 */
public final class LayoutParamsConstraints {
    public boolean enabled;
    /**
     * Set when a side is wrap content kept to its constraints, as in ConstraintLayoutParams.
     */
    public boolean wrapWidth;
    public boolean wrapHeight;
    public boolean visible;

    /**
     * 0 means match constraint, as ConstraintLayoutParams.refresh reads it.
     */
    public int width;
    public int height;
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
    /**
     * 1 makes a match-constraint side wrap once it is applied and refreshed.
     */
    public int widthDefault;
    public int heightDefault;
    public int widthMax;
    public int heightMax;
    public int widthMin;
    public int heightMin;
    public int widthMatchConstraint;
    public int heightMatchConstraint;
    public int leftMargin;
    public int rightMargin;
    public int topMargin;
    public int bottomMargin;
    public int startMargin;
    public int endMargin;
    public int horizontalChainStyle;
    public int verticalChainStyle;
    public int startToEnd;
    public int endToStart;
    public int startToStart;
    public int endToEnd;
    public int bottomToBottom;
    public int baselineToBaseline;
    public int circleConstraint;
    public int circleRadius;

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
    public int[] referencedIds;
}
