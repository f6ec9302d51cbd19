package app.capture;

import java.io.ByteArrayOutputStream;

import response.CallResult;

/**
 * Answers a capture call, on the thread it is posted to, with the PNG bytes the capture wrote.
 */
public final class PngReply implements Runnable {
    public final CallResult result;
    public final ByteArrayOutputStream bytes;

    public PngReply(CallResult result, ByteArrayOutputStream bytes) {
        this.result = result;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        // The bytes are copied when this runs, so everything the capture wrote before then is
        // sent.
        result.success(bytes.toByteArray());
    }
}
