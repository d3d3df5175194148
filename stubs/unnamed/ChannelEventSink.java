// Stand-in for Flutter's EventChannel event sink: events go to the Dart end as success envelopes on the channel's name.
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ChannelEventSink {
    // The channel's variant-4 handler, whose active sink this must still be.
    public final ReminderStore handler;

    public ChannelEventSink(ReminderStore handler) {
        this.handler = handler;
    }

    public void success(Object event) {
        if (((AtomicReference) handler.tertiary).get() != this) {
            return;
        }
        ReminderStore channel = (ReminderStore) handler.primary;
        ((BinaryMessenger) channel.secondary).send((String) channel.tertiary, ((MessageCodec2) channel.primary).encodeSuccessEnvelope(event), null);
    }
}
