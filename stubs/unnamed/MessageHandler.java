// Stand-in for Flutter's BinaryMessenger.BinaryMessageHandler.
package unnamed;

import java.nio.ByteBuffer;

public interface MessageHandler {
    void onMessage(ByteBuffer message, ReplySender reply);
}
