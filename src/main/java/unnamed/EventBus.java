/*
 * Process-wide fan-out of event maps to every subscribed sink. subscribe and unsubscribe change
 * one shared ordered set under the class lock. emit copies that set under the same lock, then
 * calls the sinks outside it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Events for the Flutter side's taskup/events stream; each subscription is one listening sink.
 */
public final class EventBus {
    /**
     * Delivery follows subscription order. Subscription keeps Object equality, so subscribing the
     * same sink twice adds two entries.
     */
    public static final LinkedHashSet listeners = new LinkedHashSet();

    public static synchronized Subscription subscribe(ChannelEventSink sink) {
        Subscription subscription = new Subscription(sink);
        listeners.add(subscription);
        return subscription;
    }

    public static synchronized void unsubscribe(Subscription subscription) {
        // Removing a null or absent subscription leaves the set unchanged.
        listeners.remove(subscription);
    }

    public static void emit(Map event) {
        ArrayList current;
        synchronized (EventBus.class) {
            // Copying lets a sink subscribe or unsubscribe during delivery without a
            // ConcurrentModificationException, and keeps the lock free while sinks run.
            current = new ArrayList(listeners);
        }
        for (Object subscription : current) {
            ((Subscription) subscription).sink.success(event);
        }
    }
}
