// Stand-in for AndroidX Lifecycle's Lifecycle.Event.
package unnamed;

public enum LifecycleEventType {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    /**
     * Lifecycle.Event has one more constant, ON_ANY, after ON_DESTROY; this stub does not.
     */
    ON_DESTROY
}
