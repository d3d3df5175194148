// Stand-in for AndroidX Window's list of registered layout callbacks.
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public final class CallbackRegistry {
    public final CopyOnWriteArrayList<LayoutCallback> callbacks = new CopyOnWriteArrayList<>();
}
