// Stand-in for Flutter's KeyEmbedderResponder: sends key data on flutter/keydata; a reply whose first byte is 1 means handled.
package unnamed;

import android.view.KeyEvent;

import java.util.Arrays;

public final class EmbedderKeyResponder implements KeyResponder {
    public final BinaryMessenger messenger;

    public EmbedderKeyResponder(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void handleEvent(KeyEvent event, KeyEventCallback callback) {
        // Sent as a standard-codec list, not Flutter's binary KeyData packet.
        messenger.send("flutter/keydata", StandardChannelCodec.INSTANCE.encodeMessage(Arrays.asList(event.getAction(), event.getKeyCode(), event.getScanCode(), event.getUnicodeChar(), event.getEventTime())),
                reply -> callback.onHandled(reply != null && reply.hasRemaining() && reply.get(0) == 1));
    }
}
