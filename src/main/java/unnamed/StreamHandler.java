/*
 * Connects the plugin's event channel to EventBus: a listen swaps the plugin's subscription for
 * one on the new sink, and a cancel drops it.
 */
package unnamed;

public final class StreamHandler implements EventStreamHandler {
    // 13: the taskup/events stream of a SpeechRecognitionPlugin.
    public final int kind;
    public final Object target;

    public StreamHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onListen(ChannelEventSink sink) {
        SpeechRecognitionPlugin plugin = (SpeechRecognitionPlugin) target;
        // Unsubscribing first makes a repeated listen replace the old sink instead of adding a
        // second one, so events aren't delivered twice.
        EventBus.unsubscribe(plugin.eventSubscription);
        plugin.eventSubscription = EventBus.subscribe(sink);
    }

    @Override
    public void onCancel() {
        SpeechRecognitionPlugin plugin = (SpeechRecognitionPlugin) target;
        EventBus.unsubscribe(plugin.eventSubscription);
        // A null field is harmless for the next unsubscribe, since removing null changes nothing.
        plugin.eventSubscription = null;
    }
}
