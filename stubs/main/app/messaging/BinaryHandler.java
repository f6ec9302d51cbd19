// Stand-in for the Flutter engine (not in this repository): handler of the messages sent to one channel.
package app.messaging;

import java.nio.ByteBuffer;

public interface BinaryHandler {
    void decodeMessage(ByteBuffer message, BinaryReply reply);
}
