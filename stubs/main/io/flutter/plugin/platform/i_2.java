// Stand-in for an R8-named piece of the Flutter engine's platform package (io.flutter.plugin.platform.i):
// d(flag) hands the flag to the listener it was built with.
package io.flutter.plugin.platform;

import kotlin.jvm.functions.Function1;

public final class i_2 {
    public final Function1<Boolean, ?> listener;

    public i_2(Function1<Boolean, ?> listener) {
        this.listener = listener;
    }

    public void d(boolean flag) {
        listener.invoke(flag);
    }
}
