// Stand-in for the Flutter engine (not in this repository): the stream handler of an event channel.
package app.core;

public interface ServiceCallback {
    void onListen(Object arguments, EventSink eventSink);

    /**
     * Takes no arguments, unlike Flutter's onCancel(Object).
     */
    void onCancel();
}
