// Stand-in for Flutter's ActivityPluginBinding.
package unnamed;

public interface ActivityPluginBinding {
}
