package Z;

import java.io.ByteArrayOutputStream;

import response.CallResult;

/**
 * Hands a capture's result over on the thread it is posted to: kind 7 answers the call with the
 * PNG bytes the capture wrote.
 */
public final class g_2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public g_2(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        ((CallResult) target).success(((ByteArrayOutputStream) value).toByteArray());
    }
}
