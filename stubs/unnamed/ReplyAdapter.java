// Stand-in for the reply handler of Flutter's BasicMessageChannel: decodes a reply with the channel's codec.
package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;

public final class ReplyAdapter implements ReplySender {
    // 0: a message channel's reply to sendMessage.
    public final int kind;
    public final ReminderStore channel;
    public final ResultCallback callback;

    public ReplyAdapter(int kind, ReminderStore channel, ResultCallback callback) {
        this.kind = kind;
        this.channel = channel;
        this.callback = callback;
    }

    @Override
    public void reply(ByteBuffer reply) {
        try {
            callback.onResult(((MessageCodec) channel.primary).decodeMessage(reply));
        } catch (RuntimeException e) {
            Log.e("BasicMessageChannel#" + channel.tertiary, "Failed to handle message reply", e);
        }
    }
}
