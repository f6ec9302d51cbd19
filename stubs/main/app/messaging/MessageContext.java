// Stand-in for the Flutter engine (not in this repository): options of a background task queue.
package app.messaging;

public class MessageContext {
}
