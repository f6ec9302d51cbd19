// Stand-in for the Flutter engine (not in this repository): the Dart executor, the engine's
// messenger. Handlers registered by the app receive the messages that the Dart side sends in
// (dispatch), and every message the app sends out reaches the Dart side's listener.
package app.engine;

import app.messaging.BinaryChannel;
import app.messaging.BinaryHandler;
import app.messaging.BinaryReply;
import app.messaging.MessageContext;
import app.messaging.support.ReplyHandler;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class EngineBinding implements BinaryChannel {
    /** The Dart side: receives every message that the app sends on a channel. */
    public interface DartListener {
        void onMessage(String channel, ByteBuffer message, BinaryReply reply);
    }

    private final Map<String, BinaryHandler> handlers = new HashMap<>();
    public DartListener dartListener;

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        DartListener listener = dartListener;
        if (listener != null) {
            listener.onMessage(channel, message, callback);
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    @Override
    public void sendRaw(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void setHandler(String channel, BinaryHandler handler) {
        setHandlerWith(channel, handler, null);
    }

    @Override
    public void setHandlerWith(String channel, BinaryHandler handler, ReplyHandler replyHandler) {
        // The task queue is ignored and handlers run on the thread calling dispatch; the engine
        // runs them on that queue.
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public ReplyHandler handleMessage(MessageContext messageContext) {
        return new ReplyHandler() { };
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /** A message from the Dart side: handed to the channel's handler, or answered with null. */
    public void dispatch(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.decodeMessage(message, reply);
        }
    }
}
