/*
 * Margin layout params for coordinator children, carrying each child's behavior, gravity, anchor,
 * keyline, inset edge and dodge settings. The XML constructor reads these from attributes, and
 * when a behavior class is named it resolves, loads, builds and attaches it by reflection. The
 * other constructors copy only the margin params, so these fields keep their defaults.
 */
package coordinator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import resources.ResourceIds;

public final class LayoutParams extends ViewGroup.MarginLayoutParams {
    public CoordinatorBehavior behavior;
    public boolean hasBehavior = false;
    public boolean didBlockInteraction;
    public boolean didChangeAfterNestedScroll;
    public int anchorGravity = 0;
    public int gravity = 0;
    public int keyline = -1;
    public int anchorId = -1;
    public View anchorView;
    public View dependencyView;
    public int insetEdgeMode = 0;
    public int dodgeMode = 0;
    public int dodgeInsetEdges;
    public int insetEdge;
    public final Rect insetsRect = new Rect();

    public LayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indexes follow ResourceIds.layoutParamIds: 0 gravity, 1 anchor id, 2 anchor gravity, 3
        // behavior class, 4 dodge mode, 5 inset edge mode, 6 keyline. Absent values fall back to
        // the defaults given.
        final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.layoutParamIds);
        this.gravity = a.getInteger(0, 0);
        this.anchorId = a.getResourceId(1, -1);
        this.anchorGravity = a.getInteger(2, 0);
        this.keyline = a.getInteger(6, -1);
        this.insetEdgeMode = a.getInt(5, 0);
        this.dodgeMode = a.getInt(4, 0);
        this.hasBehavior = a.hasValue(3);
        if (hasBehavior) {
            final String bhvClassName = a.getString(3);
            CoordinatorBehavior bhv;

            String bhvClassNameLocal = bhvClassName;
            // An empty class name leaves behavior null while hasBehavior stays true.
            if (TextUtils.isEmpty(bhvClassNameLocal)) {
                bhv = null;
            } else {
                // With app package a.b, ".Drag" becomes "a.b.Drag". A name with no dot (46 is the
                // '.' char) gets the widget package as a prefix, and a name that already holds a
                // dot is used as is.
                if (bhvClassNameLocal.startsWith(".")) {
                    bhvClassNameLocal = context.getPackageName() + bhvClassNameLocal;
                } else if (bhvClassNameLocal.indexOf(46) < 0) {
                    String packageName = CoordinatorLayout.WIDGET_PACKAGE_NAME;
                    if (!TextUtils.isEmpty(packageName)) {
                        bhvClassNameLocal = packageName + '.' + bhvClassNameLocal;
                    }
                }

                try {
                    // Constructors are cached per thread in a map keyed by resolved name, so each
                    // class is looked up once per thread. Class.forName is told not to initialize
                    // the class at lookup.
                    ThreadLocal bhvContructor = CoordinatorLayout.sConstructors;
                    Map constructors = (Map) bhvContructor.get();
                    if (constructors == null) {
                        constructors = new HashMap<>();
                        bhvContructor.set(constructors);
                    }

                    Constructor constructor = (Constructor) constructors.get(bhvClassNameLocal);
                    if (constructor == null) {
                        constructor = Class
                                .forName(bhvClassNameLocal, false, context.getClassLoader())
                                .getConstructor(CoordinatorLayout.CONSTRUCTOR_PARAMS);
                        constructor.setAccessible(true);
                        constructors.put(bhvClassNameLocal, constructor);
                    }

                    final Object newInstance = constructor.newInstance(context, attrs);
                    bhv = (CoordinatorBehavior) newInstance;
                } catch (final Exception cause) {
                    // Any reflective failure, including a missing constructor or a class that is
                    // not a CoordinatorBehavior, becomes a RuntimeException naming the resolved
                    // class.
                    throw new RuntimeException("Could not inflate Behavior subclass " + bhvClassNameLocal, cause);
                }
            }

            behavior = bhv;
        }

        a.recycle();
        if (behavior != null) behavior.onAttachedToLayoutParams(this);
    }

    public LayoutParams(LayoutParams p) {
        super(p);
    }

    public LayoutParams(ViewGroup.MarginLayoutParams p) {
        super(p);
    }

    public LayoutParams(ViewGroup.LayoutParams p) {
        super(p);
    }

    public LayoutParams() {
        // -2 is WRAP_CONTENT for both width and height.
        super(-2, -2);
    }

    /**
     * Type 0 gives didBlockInteraction, type 1 gives didChangeAfterNestedScroll, and any other
     * type gives false.
     */
    public boolean isBlockedAt(int type) {
        if (type == 0) {
            return didBlockInteraction;
        } else if (type != 1) {
            return false;
        }

        return didChangeAfterNestedScroll;
    }
}
