// Stand-in for Flutter's StandardMethodCodec: method calls and envelopes over StandardChannelCodec.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class DefaultChannelCodec implements MessageCodec2 {
    public static final DefaultChannelCodec INSTANCE = new DefaultChannelCodec();
    private final StandardChannelCodec codec = StandardChannelCodec.INSTANCE;

    @Override
    public ByteBuffer encodeMethodCall(MethodCallMessage call) {
        return encode(call.method, call.arguments);
    }

    @Override
    public MethodCallMessage decodeMethodCall(ByteBuffer message) {
        Object method = codec.readValue(message);
        Object arguments = codec.readValue(message);
        if (method instanceof String && !message.hasRemaining()) {
            return new MethodCallMessage(arguments, (String) method);
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    // A success envelope is 0 and the value; an error is 1, code, message and details.
    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(0, result);
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encode(1, code, message, details);
    }

    @Override
    public ByteBuffer encodeErrorEnvelopeWithStacktrace(String message, String stacktrace) {
        // The code is always "error" and the details null here; Flutter's StandardMethodCodec
        // takes both from the caller.
        return encode(1, "error", message, null, stacktrace);
    }

    @Override
    public Object decodeEnvelope(ByteBuffer envelope) {
        Object flag = codec.readValue(envelope);
        if (AppUtil.areEqual(flag, 0)) {
            Object result = codec.readValue(envelope);
            if (!envelope.hasRemaining()) {
                return result;
            }
        } else if (AppUtil.areEqual(flag, 1)) {
            Object code = codec.readValue(envelope);
            Object message = codec.readValue(envelope);
            Object details = codec.readValue(envelope);
            // Bytes left after the details do not fail here; StandardMethodCodec treats such an
            // error envelope as corrupted.
            if (code instanceof String && (message == null || message instanceof String)) {
                throw new EnvelopeException((String) code, (String) message, details);
            }
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }

    private ByteBuffer encode(Object... values) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (Object value : values) {
            codec.writeValue(stream, value);
        }
        byte[] bytes = stream.toByteArray();
        return ByteBuffer.allocateDirect(bytes.length).put(bytes).flip();
    }
}
