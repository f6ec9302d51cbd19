// Stand-in for the Flutter engine (not in this repository): a named event channel. The Dart side's
// "listen" and "cancel" calls reach the stream handler; each event sent to the sink goes back out
// on the channel until the stream is cancelled.
package io.flutter.plugin.common;

import app.core.EventSink;
import app.core.ServiceCallback;
import app.messaging.BinaryChannel;

import invocation.PlatformCall;

public final class EventChannel {
    private final BinaryChannel messenger;
    private final String name;
    /**
     * Flutter defaults to StandardMethodCodec.
     */
    private final JSONMethodCodec codec = JSONMethodCodec.INSTANCE;

    public EventChannel(BinaryChannel messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(ServiceCallback handler) {
        if (handler == null) {
            messenger.setHandler(name, null);
            return;
        }
        final Sink[] active = new Sink[1];
        messenger.setHandler(name, (message, reply) -> {
            PlatformCall call = codec.decodeMethodCall(message);
            switch (call.method) {
                case "listen":
                    if (active[0] != null) {
                        active[0].ended = true;
                        handler.onCancel();
                    }
                    active[0] = new Sink();
                    // A throwing onListen escapes; Flutter replies an "error" envelope instead.
                    handler.onListen(call.arguments, active[0]);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                    break;
                case "cancel":
                    if (active[0] == null) {
                        reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
                        break;
                    }
                    active[0].ended = true;
                    active[0] = null;
                    handler.onCancel();
                    reply.reply(codec.encodeSuccessEnvelope(null));
                    break;
                default:
                    reply.reply(null);
            }
        });
    }

    private final class Sink implements EventSink {
        boolean ended;

        @Override
        public void send(Object event) {
            if (!ended) {
                messenger.send(name, codec.encodeSuccessEnvelope(event), null);
            }
        }
    }
}
