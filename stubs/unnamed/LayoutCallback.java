// Stand-in for AndroidX Window's per-activity layout callback: the activity, the last info it got, and its consumer.
package unnamed;

import android.app.Activity;

import java.util.function.Consumer;

public final class LayoutCallback {
    public final Activity activity;
    public LayoutInfo lastInfo;
    public final Consumer<LayoutInfo> consumer;

    public LayoutCallback(Activity activity, Consumer<LayoutInfo> consumer) {
        this.activity = activity;
        this.consumer = consumer;
    }
}
