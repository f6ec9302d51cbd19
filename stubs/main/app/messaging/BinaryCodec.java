// Stand-in for the Flutter engine (not in this repository): the codec that passes binary messages through.
package app.messaging;

import java.nio.ByteBuffer;

public final class BinaryCodec {
    public static final BinaryCodec instance = new BinaryCodec();

    private BinaryCodec() {
    }

    public static ByteBuffer decode(ByteBuffer message) {
        return message;
    }
}
