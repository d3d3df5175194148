// Stand-in for two small Flutter channels: kind 0 the accessibility channel's message handler, and the keyboard channel.
package unnamed;

public final class ChannelBinding implements ChannelMessageHandler {
    public final int kind;
    public final Object target;
    public ChannelHandler handler;
    public Object lastMessage;

    public ChannelBinding(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ChannelBinding(BinaryMessenger messenger) {
        this.kind = 1;
        this.target = messenger;
    }

    // Kind 0: no accessibility bridge is attached here, so a message is kept, as the engine keeps what it
    // is told, and answered with null, as the channel answers when nothing handles it.
    @Override
    public void onMessage(Object message, ResultCallback reply) {
        lastMessage = message;
        reply.onResult(null);
    }
}
