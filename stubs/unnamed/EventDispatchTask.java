// Stand-in for AndroidX Lifecycle's ServiceLifecycleDispatcher.DispatchRunnable: delivers one event, once.
package unnamed;

public final class EventDispatchTask implements Runnable {
    public final ServiceLifecycle lifecycle;
    public final LifecycleEventType event;
    private boolean dispatched;

    public EventDispatchTask(ServiceLifecycle lifecycle, LifecycleEventType event) {
        this.lifecycle = lifecycle;
        this.event = event;
    }

    @Override
    public void run() {
        if (!dispatched) {
            dispatched = true;
            lifecycle.handleLifecycleEvent(event);
        }
    }
}
