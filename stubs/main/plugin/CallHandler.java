// Stand-in for the Flutter engine (not in this repository): handles the method calls of a channel.
package plugin;

import invocation.PlatformCall;
import response.CallResult;

public interface CallHandler {
    void onMethodCall(PlatformCall call, CallResult result);
}
