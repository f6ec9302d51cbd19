package app.device;

import android.view.IDisplayWindowRotationController;

/**
 * Handed to the window manager service by FullscreenWindowHandler. It overrides nothing of the
 * stub.
 */
public final class DisplayRotationController extends IDisplayWindowRotationController.Stub {
}
