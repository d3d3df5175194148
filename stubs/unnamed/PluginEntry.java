// Stand-in for Flutter's GeneratedPluginRegistrant: the app's plug-ins by class name, in registration order.
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class PluginEntry {
    public static final List entries = Arrays.asList(new PluginEntry("unnamed.SpeechRecognitionPlugin"),
            new PluginEntry("unnamed.SecureStoragePlugin"), new PluginEntry("unnamed.UrlLauncherPlugin"));
    public final String key;

    public PluginEntry(String key) {
        this.key = key;
    }
}
