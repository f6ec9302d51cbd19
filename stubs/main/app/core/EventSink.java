// Stand-in for the Flutter engine (not in this repository): sends events to an event channel's listener.
package app.core;

public interface EventSink {
    /**
     * There is no error or endOfStream, unlike Flutter's EventSink.
     */
    void send(Object event);
}
