/*
 * Adapts one stored target object to several interfaces by casting it to whatever each method
 * needs: LauncherState for resume and pause, BinaryChannel for sending and handlers,
 * CoordinatorLayout for window insets, and EngineBinding when decoding. The target must therefore
 * be of the type the called method expects, or a ClassCastException is thrown; the no-argument
 * constructor leaves it null. The window callbacks hold the decor view in one fixed system-UI
 * value, set on create, start and focus change, and restored by UiVisibilityListener.
 */
package app.launcher;

import android.view.WindowInsets;
import app.engine.EngineBinding;
import app.messaging.BinaryChannel;
import app.messaging.BinaryCodec;
import app.messaging.BinaryHandler;
import app.messaging.BinaryReply;
import app.messaging.MessageContext;
import app.messaging.support.ReplyHandler;
import lifecycle.WindowCallback;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import coordinator.LayoutParams;

import java.nio.ByteBuffer;
import java.util.Objects;

public final class BinaryMessenger
    implements WindowCallback, View.OnApplyWindowInsetsListener, BinaryHandler, BinaryChannel {

    public Object target;

    public BinaryMessenger(Object target) {
        this.target = target;
    }

    @Override
    public void onResume(Window window) {
        ((LauncherState) target).onAttach();
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        ((BinaryChannel) target).send(channel, message, callback);
    }

    /**
     * Passes a null reply handler, so this behaves as setHandlerWith without one.
     */
    @Override
    public void setHandler(String channel, BinaryHandler handler) {
        ((BinaryChannel) target).setHandlerWith(channel, handler, null);
    }

    @Override
    public void setHandlerWith(String channel, BinaryHandler handler, ReplyHandler replyHandler) {
        ((BinaryChannel) target).setHandlerWith(channel, handler, replyHandler);
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        var routing = (CoordinatorLayout) target;
        // Equal insets skip all work, including requestLayout, and are returned unchanged.
        if (!Objects.equals(routing.mLastInsets, insets)) {
            routing.mLastInsets = insets;
            // A positive top inset turns on the status-bar background. For example, top 24 sets
            // mDrawStatusBarBackground true and willNotDraw false, while top 0 with no background
            // sets willNotDraw true.
            boolean isSystemEnabled = insets.getSystemWindowInsetTop() > 0;
            routing.mDrawStatusBarBackground = isSystemEnabled;
            routing.setWillNotDraw(!isSystemEnabled && routing.getBackground() == null);

            if (!insets.isConsumed()) {
                int childCount = routing.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    View child = routing.getChildAt(i);
                    // Only children that fit system windows and have a behavior receive the
                    // insets, in child order; each behavior may return changed insets, and the
                    // loop stops at the first consumed result.
                    if (child.getFitsSystemWindows()) {
                        var lp = (LayoutParams) child.getLayoutParams();
                        if (lp.behavior != null) {
                            insets = lp.behavior.onApplyWindowInsets(routing, child, insets);
                            if (insets.isConsumed()) {
                                break;
                            }
                        }
                    }
                }
            }

            routing.requestLayout();
        }

        return insets;
    }

    /**
     * Sends with a null reply callback.
     */
    @Override
    public void sendRaw(String channel, ByteBuffer message) {
        ((BinaryChannel) target).send(channel, message, null);
    }

    @Override
    public void onDestroy(Window window) {
        // No-op
    }

    @Override
    public void onFocusChanged(Window window) {
        window.getDecorView().setSystemUiVisibility(5894); // Hide status/navigation bars
    }

    @Override
    public void onCreate(Window window) {
        // Adds three window flags and applies the bar-hiding value, then installs a listener on
        // the same decor view that puts that value back whenever the reported visibility changes
        // it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        window.addFlags(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        window.getDecorView().setSystemUiVisibility(5894);
        View decorView = window.getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(decorView));
    }

    @Override
    public void onPause(Window window) {
        ((LauncherState) target).onPause();
    }

    @Override
    public ReplyHandler handleMessage(MessageContext messageContext) {
        return ((BinaryChannel) target).handleMessage(messageContext);
    }

    public BinaryMessenger() { }

    @Override
    public void onStop(Window window) {
        // no-op
    }

    @Override
    public void onStart(Window window) {
        window.getDecorView().setSystemUiVisibility(5894); // Hide status/navigation bars
    }

    @Override
    public void decodeMessage(ByteBuffer message, BinaryReply callback) {
        // Decode binary message; the result is not used
        BinaryCodec.instance.getClass();
        BinaryCodec.decode(message);
        ((EngineBinding) target).getClass();
    }
}
