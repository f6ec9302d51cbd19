// Stand-in for the Flutter engine (not in this repository): the reply to one binary message.
package app.messaging;

import java.nio.ByteBuffer;

public interface BinaryReply {
    void reply(ByteBuffer reply);
}
