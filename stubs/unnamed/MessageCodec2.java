// Stand-in for Flutter's MethodCodec.
package unnamed;

import java.nio.ByteBuffer;

public interface MessageCodec2 {
    ByteBuffer encodeMethodCall(MethodCallMessage call);

    MethodCallMessage decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String code, String message, Object details);

    /**
     * Flutter's MethodCodec also takes an error code and details here; this stub takes only the
     * message and stack trace.
     */
    ByteBuffer encodeErrorEnvelopeWithStacktrace(String message, String stacktrace);

    Object decodeEnvelope(ByteBuffer envelope);
}
