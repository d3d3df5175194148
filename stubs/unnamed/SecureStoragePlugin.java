// Stand-in for flutter_secure_storage's Android plug-in: takes its channel's calls and hands each to ReminderStore's storage handler (the default role).
package unnamed;

import java.util.Map;

/**
 * A call whose options differ from the last one's first takes their namespace into use: the key
 * move of variant 10, then the migration, then variant 11 installs the data file.
 */
public final class SecureStoragePlugin implements FlutterPlugin, MethodCallHandler {
    public MethodChannel channel;
    public SecureStorage storage;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        storage = new SecureStorage(binding.applicationContext);
        channel = new MethodChannel(binding.binaryMessenger, "plugins.it_nomads.com/flutter_secure_storage");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCallMessage call, MethodResult result) {
        Map arguments = (Map) call.arguments;
        StorageConfig config = new StorageConfig(arguments == null ? null : (Map) arguments.get("options"));
        ReminderStore handler = new ReminderStore(new StorageRequest(call, result), storage, config, 0, false);
        if (storage.options != null && config.options.equals(storage.options.options)) {
            handler.onResult(null);
            return;
        }
        storage.options = config;
        new ReminderStore(storage, config, handler, 10, false).onResult(null);
    }
}
