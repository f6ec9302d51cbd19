package app.core;

import L1.d_2;
import M1.p_2;

import java.util.Map;

public final class TrackMetadata implements MapSerializable {
    public final String packageName;

    public final int sessionId;

    public final String artist;

    public final String album;

    public final String title;

    public final byte[] artwork;

    public final boolean artworkExists;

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
        d_2 keyValue = new d_2("packageName", this.packageName);
        d_2 keyValue2 = new d_2("sessionId", Integer.valueOf(this.sessionId));
        d_2 keyValue3 = new d_2("artist", this.artist);
        d_2 keyValue4 = new d_2("album", this.album);
        d_2 keyValue5 = new d_2("title", this.title);
        // The artwork array is placed in the map as is, without copying.
        d_2 keyValue6 = new d_2("artwork", this.artwork);
        d_2 keyValue7 = new d_2("artworkExists", Boolean.valueOf(this.artworkExists));
        Long l2 = this.duration;
        if (l2 != null) {
            l = Long.valueOf(l2.longValue());
        } else {
            // A missing duration is sent as zero rather than null.
            l = 0L;
        }
        return p_2.j0(keyValue, keyValue2, keyValue3, keyValue4, keyValue5, keyValue6, keyValue7, new d_2("duration", l));
    }
}
