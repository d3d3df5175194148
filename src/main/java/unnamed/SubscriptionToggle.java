/*
 * Tracks one observer's active flag and keeps the owner's activeCount in step, calling onActive
 * when the count rises from zero and onInactive when it falls to zero.
 */
package unnamed;

public final class SubscriptionToggle {
    public boolean active;
    public final ObservedValue owner;
    public int state;
    public final ValueObserver observer;

    public SubscriptionToggle(ObservedValue activeCountHandler, ValueObserver onActiveChanged) {
        this.owner = activeCountHandler;
        this.state = -1;
        this.observer = onActiveChanged;
    }

    public final void setActive(boolean active) {
        // Repeated calls with the same flag change nothing, so the count moves once per real
        // change.
        if (active == this.active) {
            return;
        }

        this.active = active;
        final ObservedValue phc = owner;
        int before = phc.activeCount;
        phc.activeCount = before + (active ? 1 : -1);

        if (!phc.changingActiveState) {
            phc.changingActiveState = true;

            try {
                // Re-reads activeCount each pass, since onActive or onInactive may toggle other
                // observers; those nested calls only adjust the count. Example: 0 to 1 calls
                // onActive; if that detaches it, the next pass sees 0 and calls onInactive.
                for (int after = phc.activeCount; before != after; after = phc.activeCount) {
                    boolean firstAttached = before == 0 && after > 0;
                    boolean lastDetached = before > 0 && after == 0;
                    before = after;

                    if (firstAttached) {
                        phc.onActive();
                    } else if (lastDetached) {
                        phc.onInactive();
                    }
                }
            } finally {
                phc.changingActiveState = false;
            }
        }

        // Only an observer that is active afterwards receives the current value.
        if (this.active) {
            phc.dispatchValue(this);
        }
    }

}
