/*
 * Base for behaviors attached to coordinator children through LayoutParams. Only onLayoutChild
 * must be written. Every other hook does nothing, returns false, passes insets through unchanged
 * or saves an empty state. Subclasses inflated from XML need a public constructor taking a Context
 * and an AttributeSet, since LayoutParams looks one up by reflection and calls it with those two
 * arguments.
 */
package coordinator;

import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class CoordinatorBehavior {
    public boolean hasDependents(View child) {
        return false;
    }

    public boolean isTouchBlocked(View view) {
        return false;
    }

    public Parcelable onSaveInstanceState(View child) {
        return View.BaseSavedState.EMPTY_STATE;
    }

    public void onRestoreInstanceState(View child, Parcelable state) {
    }

    public void onAttachedToLayoutParams(LayoutParams params) {
    }

    public void onDetachedFromLayoutParams() {
    }

    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return false;
    }

    public boolean onTouchEvent(View child, MotionEvent ev) {
        return false;
    }

    public abstract boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection);

    public WindowInsets onApplyWindowInsets(CoordinatorLayout parent, View child, WindowInsets insets) {
        return insets;
    }

    public boolean layoutDependsOn(View child, View dependency) {
        return false;
    }

    public boolean onStartNestedScroll(View target, int nestedScrollAxes, int type) {
        return false;
    }

    public void onNestedScrollAccepted(View target, View anchorView, int axes) {
    }

    public void onStopNestedScroll(CoordinatorLayout parent, View child) {
    }

    public boolean onMeasureChild(CoordinatorLayout coordinatorLayout, View view, int i, int i1, int i2) {
        return false;
    }

    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View view, View view2, int dx, int dy, int[] consumed, int stopScrolling) {
    }

    /**
     * Unlike the other hooks, this default marks all remaining scroll as consumed. With consumed
     * {0, 0}, dx 5 and dy -3, it becomes {5, -3}, so the array needs at least two entries.
     */
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View view, int i, int dx, int dy, int[] consumed) {
        consumed[0] += dx;
        consumed[1] += dy;
    }

    public void onViewRemoved(View child) {
    }
}
