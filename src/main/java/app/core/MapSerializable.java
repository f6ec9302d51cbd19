/*
 * Implemented by types that turn themselves into a plain Map, such as the playback and track
 * snapshots.
 */
package app.core;

import java.util.Map;

public interface MapSerializable {
    Map toMap();
}
