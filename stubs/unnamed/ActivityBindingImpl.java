// Stand-in for Flutter's FlutterEngineConnectionRegistry activity binding: the activity and its plug-ins' listeners.
package unnamed;

import android.app.Activity;

import java.util.HashSet;

public final class ActivityBindingImpl implements ActivityPluginBinding {
    public final Activity activity;
    public final HashSet permissionListeners = new HashSet();
    public final HashSet resultListeners = new HashSet();

    public ActivityBindingImpl(Activity activity) {
        this.activity = activity;
    }
}
