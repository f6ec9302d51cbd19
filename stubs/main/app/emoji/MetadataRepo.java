// Stand-in for emoji2's MetadataRepo (androidx.emoji2, not on the build): the emoji typeface with
// the emoji metadata read from its font file.
package app.emoji;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

public final class MetadataRepo {
    public final Typeface typeface;
    public final ByteBuffer metadataList;

    /**
     * No emoji index is built, unlike emoji2's MetadataRepo.
     */
    public MetadataRepo(Typeface typeface, ByteBuffer metadataList) {
        this.typeface = typeface;
        this.metadataList = metadataList;
    }
}
