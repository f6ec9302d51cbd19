// Stand-in for emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader (androidx.emoji2, not
// on the build): the font request it loads, its lock and callback, the font fetch and the clean-up
// that DelayedTask kind 0 calls.
package app.task;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import app.emoji.MetadataRepo;

public class FontRequestMetadataLoader {
    public final Object lock = new Object();
    public final Context context;
    public final FontRequest request;
    public LoaderCallback callback;

    public FontRequestMetadataLoader(Context context, FontRequest request, LoaderCallback callback) {
        this.context = context.getApplicationContext();
        this.request = request;
        this.callback = callback;
    }

    /** The first font the provider returns for the request; a failed or empty fetch throws. */
    public FontsContractCompat.FontInfo fetchFont() {
        final FontsContractCompat.FontFamilyResult result;
        try {
            result = FontsContractCompat.fetchFonts(context, null, request);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("provider not found", e);
        }
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }

    /** Drops the callback once the load has ended, so no later result reaches it. */
    public void cleanUp() {
        synchronized (lock) {
            // Only the callback is dropped; emoji2's cleanUp also releases its observer,
            // main-thread handler and executor.
            callback = null;
        }
    }

    /** Stand-in for emoji2's MetadataRepoLoaderCallback. */
    public interface LoaderCallback {
        void onLoaded(MetadataRepo metadataRepo);

        void onFailed(Throwable throwable);
    }
}
