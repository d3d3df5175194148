// Stand-in for Flutter's BinaryMessenger: an in-process, synchronous pair of ends (platform and Dart).
package unnamed;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * What one end sends reaches the handler the other end set for that channel; with no handler the
 * reply is null, as when nothing listens on the Dart side.
 */
public final class BinaryMessenger {
    public final BinaryMessenger peer;
    private final HashMap<String, MessageHandler> handlers = new HashMap<>();

    public BinaryMessenger() {
        this.peer = new BinaryMessenger(this);
    }

    private BinaryMessenger(BinaryMessenger peer) {
        this.peer = peer;
    }

    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void send(String channel, ByteBuffer message, ReplySender callback) {
        MessageHandler handler = peer.handlers.get(channel);
        ReplySender reply = callback != null ? callback : ignored -> { };
        if (handler == null) {
            reply.reply(null);
            return;
        }
        // The handler runs before send returns; Flutter's messenger hands the message to the other
        // end asynchronously.
        handler.onMessage(message == null ? null : message.duplicate(), reply);
    }
}
