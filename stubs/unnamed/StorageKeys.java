// Stand-in for flutter_secure_storage's key naming: a value is stored under the options' prefix, "_" and the call's key.
package unnamed;

import java.util.Map;

public final class StorageKeys {
    public static String keyFor(SecureStorage storage, MethodCallMessage call) {
        return storage.options.keyPrefix + "_" + ((Map) call.arguments).get("key");
    }
}
