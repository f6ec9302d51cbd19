/*
 * Holds one view's constraint settings in four mutable groups, plus a version number and a tags
 * map. The constructor fills every group with starting values. applyTo copies the
 * layoutConstraints group into a ConstraintLayoutParams without changing this state. clone builds
 * a fresh instance and overwrites its groups field by field with this instance's values. Because
 * clone starts from a constructed object, a field added to a group needs its own copy line there,
 * or the clone keeps the constructor's value instead of this one.
 */
package app.layout.constraints;

import java.util.Arrays;
import java.util.HashMap;

public final class ConstraintState {

    /**
     * Not set by the constructor, so it starts at 0; clone carries it over, and nothing else here
     * changes it.
     */
    public int version;
    /**
     * Typed BasicConstraints; like the other three groups it is final, so the group object is
     * never replaced and only its fields change.
     */
    public final BasicConstraints positionConstraints;
    public final PositionConstraints sizeConstraints;
    /**
     * The only group applyTo reads; the other three groups and tags never reach the params.
     */
    public final LayoutParamsConstraints layoutConstraints;
    public final TransformConstraints transformConstraints;
    /**
     * Raw HashMap; neither applyTo nor clone reads it, so a clone always starts with an empty map.
     */
    public HashMap tags;

    /**
     * Each group is built and fully initialized before it is stored, so a new state is complete
     * once the constructor returns. Fields not assigned here, such as width, height, tag,
     * referencedIds and circleRadius, keep the Java default for their type.
     */
    public ConstraintState() {
        BasicConstraints positionConstraints = new BasicConstraints();
        positionConstraints.visibility = 0;
        positionConstraints.mode = 0;
        // elevation starts as NaN, which compares unequal to every value including itself, so any
        // check for it must use Float.isNaN rather than ==.
        positionConstraints.alpha = 1.0f;
        positionConstraints.elevation = Float.NaN;
        this.positionConstraints = positionConstraints;

        PositionConstraints sizeConstraints = new PositionConstraints();
        sizeConstraints.anchorId = -1;
        sizeConstraints.anchorSide = -1;
        sizeConstraints.bias = Float.NaN;
        sizeConstraints.offset = Float.NaN;
        this.sizeConstraints = sizeConstraints;

        LayoutParamsConstraints layoutConstraints = new LayoutParamsConstraints();
        // Most values here start at -1. The exceptions: guideEnd, widthMin, heightMin, the two
        // match-constraint values and baselineToBaseline start at 0, guidePercent at 0.0, both
        // biases at 0.5, and both percent sizes and gravity at -1.0.
        layoutConstraints.enabled = false;
        layoutConstraints.behavior = -1;
        layoutConstraints.hasBehavior = -1;
        layoutConstraints.gravity = -1.0f;
        layoutConstraints.anchorGravity = -1;
        layoutConstraints.anchorSide = -1;
        layoutConstraints.anchorId = -1;
        layoutConstraints.insetEdgeMode = -1;
        layoutConstraints.dodgeMode = -1;
        layoutConstraints.insetEdge = -1;
        layoutConstraints.dodgeInsetEdges = -1;
        layoutConstraints.anchorView = -1;
        layoutConstraints.dependencyView = -1;
        layoutConstraints.startAnchor = -1;
        layoutConstraints.endAnchor = -1;
        layoutConstraints.topAnchor = -1;
        layoutConstraints.bottomAnchor = -1;
        layoutConstraints.horizontalBias = 0.5f;
        layoutConstraints.verticalBias = 0.5f;
        layoutConstraints.dimensionRatio = null;
        layoutConstraints.guideBegin = -1;
        layoutConstraints.guideEnd = 0;
        layoutConstraints.guidePercent = 0.0f;
        layoutConstraints.widthDefault = -1;
        layoutConstraints.heightDefault = -1;
        layoutConstraints.widthMax = -1;
        layoutConstraints.leftMargin = -1;
        layoutConstraints.rightMargin = -1;
        layoutConstraints.topMargin = -1;
        layoutConstraints.bottomMargin = -1;
        layoutConstraints.endMargin = -1;
        layoutConstraints.startMargin = -1;
        layoutConstraints.heightMax = -1;
        layoutConstraints.horizontalChainStyle = -1;
        layoutConstraints.verticalChainStyle = -1;
        layoutConstraints.verticalChainBias = -1;
        layoutConstraints.verticalWeight = -1;
        layoutConstraints.horizontalWeight = -1;
        layoutConstraints.widthPercent = -1.0f;
        layoutConstraints.heightPercent = -1.0f;
        layoutConstraints.widthMin = 0;
        layoutConstraints.heightMin = 0;
        layoutConstraints.widthMatchConstraint = 0;
        layoutConstraints.heightMatchConstraint = 0;
        layoutConstraints.startToEnd = -1;
        layoutConstraints.endToStart = -1;
        layoutConstraints.startToStart = -1;
        layoutConstraints.endToEnd = -1;
        // topToTop and topToBottom start at 1.0f while bottomToBottom starts at -1, so these three
        // do not share a starting value.
        layoutConstraints.topToTop = 1.0f;
        layoutConstraints.topToBottom = 1.0f;
        layoutConstraints.bottomToBottom = -1;
        layoutConstraints.baselineToBaseline = 0;
        layoutConstraints.circleConstraint = -1;
        layoutConstraints.wrapWidth = false;
        layoutConstraints.wrapHeight = false;
        // visible starts true, while enabled and both wrap flags start false.
        layoutConstraints.visible = true;
        this.layoutConstraints = layoutConstraints;

        TransformConstraints transformConstraints = new TransformConstraints();
        // Translations start at 0 and scales at 1, so a fresh state neither moves nor scales.
        // rotation and rotationX start at NaN, while rotationY, the pivots and progress start at
        // 0.
        transformConstraints.translationX = 0.0f;
        transformConstraints.translationY = 0.0f;
        transformConstraints.translationZ = 0.0f;
        transformConstraints.scaleX = 1.0f;
        transformConstraints.scaleY = 1.0f;
        transformConstraints.rotation = Float.NaN;
        transformConstraints.rotationX = Float.NaN;
        transformConstraints.rotationY = 0.0f;
        transformConstraints.pivotX = 0.0f;
        transformConstraints.pivotY = 0.0f;
        transformConstraints.applyPivot = false;
        transformConstraints.progress = 0.0f;
        this.transformConstraints = transformConstraints;

        // Each instance gets its own map, so two states never share tags.
        this.tags = new HashMap();
    }

    /**
     * Writes the layoutConstraints group into params field by field, then the start and end
     * margins, then calls refresh. It only reads this state, so repeating the call with the same
     * params writes the same values.
     */
    public final void applyTo(ConstraintLayoutParams params) {
        var constraints = this.layoutConstraints;

        params.anchorGravity = constraints.anchorGravity;
        params.anchorSide = constraints.anchorSide;
        params.anchorId = constraints.anchorId;
        params.insetEdgeMode = constraints.insetEdgeMode;
        params.dodgeMode = constraints.dodgeMode;
        params.insetEdge = constraints.insetEdge;
        params.dodgeInsetEdges = constraints.dodgeInsetEdges;
        params.anchorView = constraints.anchorView;
        params.dependencyView = constraints.dependencyView;
        params.startAnchor = constraints.startAnchor;
        params.endAnchor = constraints.endAnchor;
        params.topAnchor = constraints.topAnchor;
        params.bottomAnchor = constraints.bottomAnchor;
        params.leftMargin = constraints.leftMargin;
        params.rightMargin = constraints.rightMargin;
        params.topMargin = constraints.topMargin;
        params.bottomMargin = constraints.bottomMargin;
        params.horizontalWeight = constraints.horizontalWeight;
        params.verticalWeight = constraints.verticalWeight;
        params.horizontalChainStyle = constraints.horizontalChainStyle;
        params.verticalChainStyle = constraints.verticalChainStyle;
        params.verticalChainBias = constraints.verticalChainBias;
        params.horizontalBias = constraints.horizontalBias;
        params.verticalBias = constraints.verticalBias;
        params.guideBegin = constraints.guideBegin;
        params.guideEnd = constraints.guideEnd;
        params.guidePercent = constraints.guidePercent;
        params.dimensionRatio = constraints.dimensionRatio;
        params.widthDefault = constraints.widthDefault;
        params.heightDefault = constraints.heightDefault;
        params.widthMax = constraints.widthMax;
        params.heightMax = constraints.heightMax;
        params.widthPercent = constraints.widthPercent;
        params.heightPercent = constraints.heightPercent;
        params.heightMin = constraints.heightMin;
        params.widthMin = constraints.widthMin;
        params.wrapWidth = constraints.wrapWidth;
        params.wrapHeight = constraints.wrapHeight;
        params.widthMatchConstraint = constraints.widthMatchConstraint;
        params.heightMatchConstraint = constraints.heightMatchConstraint;
        params.startToEnd = constraints.startToEnd;
        params.endToStart = constraints.endToStart;
        params.startToStart = constraints.startToStart;
        params.endToEnd = constraints.endToEnd;
        params.topToTop = constraints.topToTop;
        params.topToBottom = constraints.topToBottom;
        params.gravity = constraints.gravity;
        params.behavior = constraints.behavior;
        params.hasBehavior = constraints.hasBehavior;
        // width and height come from fields the constructor never sets, so a state whose fields
        // were never filled in writes their Java defaults.
        params.width = constraints.width;
        params.height = constraints.height;

        // A null tag leaves params.tag as it was: params tagged earlier keep that tag, while a
        // non-null tag here replaces it.
        String tag = constraints.tag;
        if (tag != null) {
            params.tag = tag;
        }

        // Start and end margins are set through the setters, and only after the left and right
        // margins have been assigned.
        params.setMarginStart(constraints.startMargin);
        params.setMarginEnd(constraints.endMargin);

        // refresh runs only after every field and margin is written; moving it earlier would run
        // it on partly updated params.
        params.refresh();
    }

    /**
     * Returns a ConstraintState typed as Object, so callers must cast it. Values are copied one by
     * one; the copy gets its own referencedIds array and its own empty tags map.
     */
    @Override
    public final Object clone() {
        // Because the copy starts from a constructed instance, any field not copied below keeps
        // its constructor value.
        ConstraintState newState = new ConstraintState();

        LayoutParamsConstraints currentConstraints = newState.layoutConstraints;
        // getClass is called only for its effect of throwing NullPointerException on a null
        // reference; its result is discarded. The same holds for the later getClass calls.
        currentConstraints.getClass();

        LayoutParamsConstraints oldConstraints = this.layoutConstraints;
        currentConstraints.enabled = oldConstraints.enabled;
        currentConstraints.width = oldConstraints.width;
        currentConstraints.height = oldConstraints.height;
        currentConstraints.behavior = oldConstraints.behavior;
        currentConstraints.hasBehavior = oldConstraints.hasBehavior;
        currentConstraints.gravity = oldConstraints.gravity;
        currentConstraints.anchorGravity = oldConstraints.anchorGravity;
        currentConstraints.anchorSide = oldConstraints.anchorSide;
        currentConstraints.anchorId = oldConstraints.anchorId;
        currentConstraints.insetEdgeMode = oldConstraints.insetEdgeMode;
        currentConstraints.dodgeMode = oldConstraints.dodgeMode;
        currentConstraints.insetEdge = oldConstraints.insetEdge;
        currentConstraints.dodgeInsetEdges = oldConstraints.dodgeInsetEdges;
        currentConstraints.anchorView = oldConstraints.anchorView;
        currentConstraints.dependencyView = oldConstraints.dependencyView;
        currentConstraints.startAnchor = oldConstraints.startAnchor;
        currentConstraints.endAnchor = oldConstraints.endAnchor;
        currentConstraints.topAnchor = oldConstraints.topAnchor;
        currentConstraints.bottomAnchor = oldConstraints.bottomAnchor;
        currentConstraints.horizontalBias = oldConstraints.horizontalBias;
        currentConstraints.verticalBias = oldConstraints.verticalBias;
        currentConstraints.dimensionRatio = oldConstraints.dimensionRatio;
        currentConstraints.guideBegin = oldConstraints.guideBegin;
        currentConstraints.guideEnd = oldConstraints.guideEnd;
        currentConstraints.guidePercent = oldConstraints.guidePercent;
        currentConstraints.widthDefault = oldConstraints.widthDefault;
        currentConstraints.heightDefault = oldConstraints.heightDefault;
        currentConstraints.widthMax = oldConstraints.widthMax;
        currentConstraints.leftMargin = oldConstraints.leftMargin;
        currentConstraints.rightMargin = oldConstraints.rightMargin;
        currentConstraints.topMargin = oldConstraints.topMargin;
        currentConstraints.bottomMargin = oldConstraints.bottomMargin;
        currentConstraints.endMargin = oldConstraints.endMargin;
        currentConstraints.startMargin = oldConstraints.startMargin;
        currentConstraints.heightMax = oldConstraints.heightMax;
        currentConstraints.horizontalChainStyle = oldConstraints.horizontalChainStyle;
        currentConstraints.verticalChainStyle = oldConstraints.verticalChainStyle;
        currentConstraints.verticalChainBias = oldConstraints.verticalChainBias;
        currentConstraints.verticalWeight = oldConstraints.verticalWeight;
        currentConstraints.horizontalWeight = oldConstraints.horizontalWeight;
        currentConstraints.widthPercent = oldConstraints.widthPercent;
        currentConstraints.heightPercent = oldConstraints.heightPercent;
        currentConstraints.widthMin = oldConstraints.widthMin;
        currentConstraints.heightMin = oldConstraints.heightMin;
        currentConstraints.widthMatchConstraint = oldConstraints.widthMatchConstraint;
        currentConstraints.heightMatchConstraint = oldConstraints.heightMatchConstraint;
        currentConstraints.startToEnd = oldConstraints.startToEnd;
        currentConstraints.endToStart = oldConstraints.endToStart;
        currentConstraints.startToStart = oldConstraints.startToStart;
        currentConstraints.endToEnd = oldConstraints.endToEnd;
        currentConstraints.topToTop = oldConstraints.topToTop;
        currentConstraints.topToBottom = oldConstraints.topToBottom;
        currentConstraints.bottomToBottom = oldConstraints.bottomToBottom;
        currentConstraints.baselineToBaseline = oldConstraints.baselineToBaseline;
        currentConstraints.circleConstraint = oldConstraints.circleConstraint;
        // Strings are immutable, so sharing the reference means neither copy can change the
        // other's tag text.
        currentConstraints.tag = oldConstraints.tag;

        // Given {3, 7}, the clone gets a new {3, 7} array, so setting its first entry to 9 leaves
        // this one at 3; a null array stays null.
        int[] oldIds = oldConstraints.referencedIds;
        if (oldIds != null) {
            currentConstraints.referencedIds = Arrays.copyOf(oldIds, oldIds.length);
        } else {
            currentConstraints.referencedIds = null;
        }

        currentConstraints.circleRadius = oldConstraints.circleRadius;
        currentConstraints.wrapWidth = oldConstraints.wrapWidth;
        currentConstraints.wrapHeight = oldConstraints.wrapHeight;
        currentConstraints.visible = oldConstraints.visible;

        // Copies all four PositionConstraints values; a NaN bias or offset carries over, since
        // assignment keeps NaN.
        PositionConstraints currentSizeConstraints = newState.sizeConstraints;
        currentSizeConstraints.getClass();

        PositionConstraints oldSizeConstraints = this.sizeConstraints;
        oldSizeConstraints.getClass();

        currentSizeConstraints.anchorId = oldSizeConstraints.anchorId;
        currentSizeConstraints.anchorSide = oldSizeConstraints.anchorSide;
        currentSizeConstraints.offset = oldSizeConstraints.offset;
        currentSizeConstraints.bias = oldSizeConstraints.bias;

        // Copies all four basic values; for example, alpha 0.5 here gives 0.5 in the clone,
        // replacing the constructor's 1.0.
        BasicConstraints currentPositionConstraints = newState.positionConstraints;
        BasicConstraints oldPositionConstraints = this.positionConstraints;
        currentPositionConstraints.visibility = oldPositionConstraints.visibility;
        currentPositionConstraints.mode = oldPositionConstraints.mode;
        currentPositionConstraints.elevation = oldPositionConstraints.elevation;
        currentPositionConstraints.alpha = oldPositionConstraints.alpha;

        // Copies all twelve transform values, so the clone's pivots, rotations and progress match
        // this state exactly.
        TransformConstraints currentTransformConstraints = newState.transformConstraints;
        currentTransformConstraints.getClass();

        TransformConstraints oldTransformConstraints = this.transformConstraints;
        oldTransformConstraints.getClass();

        currentTransformConstraints.translationX = oldTransformConstraints.translationX;
        currentTransformConstraints.translationY = oldTransformConstraints.translationY;
        currentTransformConstraints.translationZ = oldTransformConstraints.translationZ;
        currentTransformConstraints.scaleX = oldTransformConstraints.scaleX;
        currentTransformConstraints.scaleY = oldTransformConstraints.scaleY;
        currentTransformConstraints.rotation = oldTransformConstraints.rotation;
        currentTransformConstraints.rotationX = oldTransformConstraints.rotationX;
        currentTransformConstraints.rotationY = oldTransformConstraints.rotationY;
        currentTransformConstraints.pivotX = oldTransformConstraints.pivotX;
        currentTransformConstraints.pivotY = oldTransformConstraints.pivotY;
        currentTransformConstraints.applyPivot = oldTransformConstraints.applyPivot;
        currentTransformConstraints.progress = oldTransformConstraints.progress;

        // version is copied last; nothing after this line touches the clone, whose tags map stays
        // empty.
        newState.version = this.version;
        return newState;
    }
}
