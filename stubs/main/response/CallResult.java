// Stand-in for the Flutter engine (not in this repository): the reply to one method call.
package response;

public interface CallResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
