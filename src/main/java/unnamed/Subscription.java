/*
 * The handle of one listening sink. Without an equals override, each instance is its own EventBus
 * entry.
 */
package unnamed;

public final class Subscription {
    public final ChannelEventSink sink;

    public Subscription(ChannelEventSink sink) {
        this.sink = sink;
    }
}
