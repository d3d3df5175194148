// Stand-in for AndroidX Lifecycle's LiveData: a value with observers and a count of the active ones.
package unnamed;

public class ObservedValue {
    public int activeCount;
    public boolean changingActiveState;
    public Object value;

    public void onActive() {
    }

    public void onInactive() {
    }

    public void dispatchValue(SubscriptionToggle toggle) {
        // LiveData notifies only an active observer whose last seen version is older than the
        // value's; this stub calls onChanged with no such check.
        toggle.observer.onChanged(value);
    }
}
