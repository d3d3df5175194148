// Stand-in for Flutter's PluginRegistry.RequestPermissionsResultListener.
package unnamed;

public interface RequestPermissionsResultListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
