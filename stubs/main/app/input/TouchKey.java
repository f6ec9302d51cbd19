// Stand-in for the Flutter engine (not in this repository): the id of a tracked motion event.
package app.input;

public final class TouchKey {
    public final long id;

    public TouchKey(long id) {
        this.id = id;
    }
}
