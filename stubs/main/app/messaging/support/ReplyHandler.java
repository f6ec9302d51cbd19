// Stand-in for the Flutter engine (not in this repository): a task queue that handlers may run on.
package app.messaging.support;

public interface ReplyHandler {
}
