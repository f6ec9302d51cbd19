package app.garvemex;

import android.view.IDisplayWindowRotationController;

/**
 * Empty rotation controller registered with the window manager so it has no rotation logic of its
 * own.
 */
public final class DisplayRotationStub extends IDisplayWindowRotationController.Stub {}
