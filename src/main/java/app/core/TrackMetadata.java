/*
 * Immutable track description for one media session, which toMap turns into a flat map with one
 * key per field; the artwork bytes go in as they are, and a missing duration becomes 0.
 */
package app.core;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.Map;

public final class TrackMetadata implements MapSerializable {
    public final String packageName;

    public final int sessionId;

    public final String artist;

    public final String album;

    public final String title;

    public final byte[] artwork;

    public final boolean artworkExists;

    /**
     * May be null; toMap sends null as 0.
     */
    public final Long duration;

    public TrackMetadata(String packageName, int sessionId, String artist, String album, String title, byte[] artwork, boolean artworkExists, Long duration) {
        this.packageName = packageName;
        this.sessionId = sessionId;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.artwork = artwork;
        this.artworkExists = artworkExists;
        this.duration = duration;
    }

    @Override
    public final Map toMap() {
        Long l;
        Pair keyValue = new Pair("packageName", this.packageName);
        Pair keyValue2 = new Pair("sessionId", Integer.valueOf(this.sessionId));
        Pair keyValue3 = new Pair("artist", this.artist);
        Pair keyValue4 = new Pair("album", this.album);
        Pair keyValue5 = new Pair("title", this.title);
        Pair keyValue6 = new Pair("artwork", this.artwork);
        Pair keyValue7 = new Pair("artworkExists", Boolean.valueOf(this.artworkExists));
        Long l2 = this.duration;
        if (l2 != null) {
            l = Long.valueOf(l2.longValue());
        } else {
            l = 0L;
        }
        // mapOf keeps the listed key order; other null fields, such as a missing artist, stay as
        // null entries, and only duration gets a default.
        return MapsKt.mapOf(keyValue, keyValue2, keyValue3, keyValue4, keyValue5, keyValue6, keyValue7, new Pair("duration", l));
    }
}
