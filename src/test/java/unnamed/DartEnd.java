/*
 * Stands in for the Dart side of the platform channels: a call is encoded with
 * DefaultChannelCodec, sent through the messenger's peer, and its reply envelope decoded once send
 * returns. Only replies given before send returns are seen.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The Flutter side as the tests play it: calls and streams through the Dart end of a messenger.
 */
final class DartEnd {
    private DartEnd() {
    }

    // The decoded reply; an error reply throws EnvelopeException, no reply at all gives "<none>".
    // It is decoded once send returns, so an error isn't thrown back into the platform's handler.
    static Object call(BinaryMessenger messenger, String channel, String method, Object arguments) {
        Object[] reply = {"<none>"};
        messenger.peer.send(channel, DefaultChannelCodec.INSTANCE.encodeMethodCall(new MethodCallMessage(arguments, method)), buffer -> reply[0] = buffer);
        return reply[0] instanceof ByteBuffer ? DefaultChannelCodec.INSTANCE.decodeEnvelope((ByteBuffer) reply[0]) : reply[0];
    }

    static Object call(ActivityBinding activity, String method, Object arguments) {
        return call(activity.messenger, "taskup/platform", method, arguments);
    }

    // Listens on taskup/events; the list fills with the events that arrive.
    static List<Object> listen(ActivityBinding activity) {
        ArrayList<Object> events = new ArrayList<>();
        // Set before the listen call so events sent while it runs are caught; this handler never
        // replies.
        activity.messenger.peer.setMessageHandler("taskup/events", (ByteBuffer message, ReplySender reply) -> events.add(DefaultChannelCodec.INSTANCE.decodeEnvelope(message)));
        call(activity.messenger, "taskup/events", "listen", null);
        return events;
    }
}
