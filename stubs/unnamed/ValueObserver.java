// Stand-in for AndroidX Lifecycle's Observer.
package unnamed;

public interface ValueObserver {
    void onChanged(Object value);
}
