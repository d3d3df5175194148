// Stand-in for Flutter's FlutterActivity: makes the engine's messenger and view, registers the app's plug-ins and attaches them.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The engine is a BinaryMessenger whose peer is the Dart end. Plug-ins come from PluginEntry in
 * its order; permission results go to the listeners they registered.
 */
public class ActivityBinding extends Activity {
    public BinaryMessenger messenger;
    public FlutterPluginBinding pluginBinding;
    public ActivityBindingImpl activityBinding;
    public final ArrayList<FlutterPlugin> plugins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new BinaryMessenger();
        // The Flutter view fills the window and takes its key events.
        setContentView(new HostView(this, messenger));
        pluginBinding = new FlutterPluginBinding(getApplicationContext(), messenger);
        activityBinding = new ActivityBindingImpl(this);
        try {
            for (Object entry : PluginEntry.entries) {
                // A plug-in that cannot be made stops the whole activity here; Flutter's generated
                // registrant logs the failure and goes on with the next plug-in.
                FlutterPlugin plugin = (FlutterPlugin) Class.forName(((PluginEntry) entry).key).getDeclaredConstructor().newInstance();
                plugins.add(plugin);
                plugin.onAttachedToEngine(pluginBinding);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Plug-in registration failed", e);
        }
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Object listener : new ArrayList<>(activityBinding.permissionListeners)) {
            // Stops at the first listener that handles the result; Flutter's activity binding
            // offers it to every listener.
            if (((RequestPermissionsResultListener) listener).onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(pluginBinding);
        }
        super.onDestroy();
    }
}
