// Stand-in for AndroidX Lifecycle's LifecycleRegistry of a LifecycleService: the events it has received, in order.
package unnamed;

import androidx.work.impl.foreground.SystemForegroundService;

import java.util.ArrayList;

public final class ServiceLifecycle {
    public final SystemForegroundService service;
    public final ArrayList<LifecycleEventType> events = new ArrayList<>();

    public ServiceLifecycle(SystemForegroundService service) {
        this.service = service;
    }

    /**
     * LifecycleRegistry moves to the event's target state and notifies its observers; this stub
     * only records the event.
     */
    public void handleLifecycleEvent(LifecycleEventType event) {
        events.add(event);
    }
}
