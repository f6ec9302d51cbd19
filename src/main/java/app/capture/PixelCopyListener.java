/*
 * Receives the PixelCopy outcome and replies on the main thread. On success, the captured bitmap
 * is PNG-encoded into memory and handed with the result to PngReply; any other code goes to a
 * MainThreadTask along with the value 1 and the result.
 */
package app.capture;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;

import app.task.MainThreadTask;

import response.CallResult;

import java.io.ByteArrayOutputStream;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {

    public final Bitmap bitmap;
    public final CallResult callback;

    public PixelCopyListener(Bitmap bitmap, CallResult result) {
        this.bitmap = bitmap;
        this.callback= result;
    }

    @Override
    public final void onPixelCopyFinished(int result) {
        Handler handler = new Handler(Looper.getMainLooper());

        if (result == PixelCopy.SUCCESS) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored.
            this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            handler.post(new PngReply(callback, bos));
        } else {
            handler.post(new MainThreadTask(result, 1, callback));
        }

    }
}
