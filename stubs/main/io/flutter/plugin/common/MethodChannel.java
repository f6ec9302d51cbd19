// Stand-in for the Flutter engine (not in this repository): a named method channel. A call that
// the Dart side sends in is decoded and handed to the handler; its one reply goes back out.
package io.flutter.plugin.common;

import app.messaging.BinaryChannel;
import app.messaging.BinaryReply;

import invocation.PlatformCall;

import plugin.CallHandler;

import response.CallResult;

public final class MethodChannel {
    private final BinaryChannel messenger;
    private final String name;
    /**
     * Flutter defaults to StandardMethodCodec.
     */
    private final JSONMethodCodec codec = JSONMethodCodec.INSTANCE;

    public MethodChannel(BinaryChannel messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(CallHandler handler) {
        if (handler == null) {
            messenger.setHandler(name, null);
            return;
        }
        messenger.setHandler(name, (message, reply) -> {
            PlatformCall call = codec.decodeMethodCall(message);
            try {
                handler.onMethodCall(call, new Reply(codec, reply));
            } catch (RuntimeException e) {
                // No stack trace is sent; Flutter's channel adds it as the error's fourth item.
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        });
    }

    /** Replies once; a second reply throws, as the engine's does. */
    static final class Reply implements CallResult {
        private final JSONMethodCodec codec;
        private final BinaryReply reply;
        private boolean done;

        Reply(JSONMethodCodec codec, BinaryReply reply) {
            this.codec = codec;
            this.reply = reply;
        }

        private void submit(java.nio.ByteBuffer message) {
            if (done) {
                throw new IllegalStateException("Reply already submitted");
            }
            done = true;
            reply.reply(message);
        }

        @Override
        public void success(Object result) {
            submit(codec.encodeSuccessEnvelope(result));
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            submit(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
        }

        @Override
        public void notImplemented() {
            submit(null);
        }
    }
}
