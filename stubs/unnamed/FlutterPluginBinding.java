// Stand-in for Flutter's FlutterPlugin.FlutterPluginBinding: the application context (a) and the engine's messenger (c).
package unnamed;

import android.content.Context;

public final class FlutterPluginBinding {
    public final Context a;
    public final BinaryMessenger c;

    public FlutterPluginBinding(Context a, BinaryMessenger c) {
        this.a = a;
        this.c = c;
    }
}
