// Stand-in for Flutter's MethodChannel: method calls from the Dart end reach a MethodCallHandler.
package unnamed;

import android.util.Log;

public final class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final MessageCodec2 codec;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, DefaultChannelCodec.INSTANCE, null);
    }

    public MethodChannel(BinaryMessenger messenger, String name, MessageCodec2 codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // Flutter's MethodChannel registers the handler together with the task queue given to its
        // constructor; this stub drops taskQueue and registers without one.
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCallMessage call = codec.decodeMethodCall(message);
            try {
                handler.onMethodCall(call, new MethodResult() {
                    @Override
                    public void success(Object result) {
                        reply.reply(codec.encodeSuccessEnvelope(result));
                    }

                    @Override
                    public void error(String code, String errorMessage, Object details) {
                        reply.reply(codec.encodeErrorEnvelope(code, errorMessage, details));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                reply.reply(codec.encodeErrorEnvelopeWithStacktrace(e.getMessage(), Log.getStackTraceString(e)));
            }
        });
    }
}
