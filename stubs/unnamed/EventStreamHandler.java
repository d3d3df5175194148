// Stand-in for Flutter's EventChannel.StreamHandler.
package unnamed;

public interface EventStreamHandler {
    void onListen(ChannelEventSink sink);

    void onCancel();
}
