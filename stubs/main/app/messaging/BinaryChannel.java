// Stand-in for the Flutter engine (not in this repository): the engine's binary messenger face.
package app.messaging;

import app.messaging.support.ReplyHandler;

import java.nio.ByteBuffer;

public interface BinaryChannel {
    void send(String channel, ByteBuffer message, BinaryReply callback);

    void sendRaw(String channel, ByteBuffer message);

    void setHandler(String channel, BinaryHandler handler);

    void setHandlerWith(String channel, BinaryHandler handler, ReplyHandler replyHandler);

    ReplyHandler handleMessage(MessageContext messageContext);
}
