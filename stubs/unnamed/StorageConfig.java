// Stand-in for flutter_secure_storage's Android options: the data file, the key file, the key prefix and the flags a call carries.
package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * Built from a call's "options" map (flags may come as strings). Data lives in the preferences file
 * named by sharedPreferencesName; its wrapped key in FlutterSecureKeyStorage, or in
 * FlutterSecureKeyStorage:<name> for a custom name.
 */
public final class StorageConfig {
    public final Map options;
    public final String keyPrefix;
    public final boolean resetOnError;
    public final boolean enforceBiometrics;
    public final boolean requireBiometricOnly;
    // The key file's namespace; null for the shared file.
    public final String keyNamespace;

    public StorageConfig(Map options) {
        this.options = options == null ? Collections.EMPTY_MAP : options;
        String prefix = (String) this.options.get("preferencesKeyPrefix");
        keyPrefix = prefix == null ? "secure" : prefix;
        resetOnError = flag("resetOnError");
        enforceBiometrics = flag("enforceBiometrics");
        requireBiometricOnly = flag("requireBiometricOnly");
        keyNamespace = usesCustomNamespace() ? getPreferencesName() : null;
    }

    private StorageConfig(StorageConfig config, String keyNamespace) {
        options = config.options;
        keyPrefix = config.keyPrefix;
        resetOnError = config.resetOnError;
        enforceBiometrics = config.enforceBiometrics;
        requireBiometricOnly = config.requireBiometricOnly;
        this.keyNamespace = keyNamespace;
    }

    private boolean flag(String name) {
        return "true".equals(String.valueOf(options.get(name)));
    }

    public String getPreferencesName() {
        String name = (String) options.get("sharedPreferencesName");
        return name == null || name.isEmpty() ? "FlutterSecureStorage" : name;
    }

    public String getKeyPreferencesName() {
        return keyNamespace == null ? "FlutterSecureKeyStorage" : "FlutterSecureKeyStorage:" + keyNamespace;
    }

    public boolean usesCustomNamespace() {
        return !getPreferencesName().equals("FlutterSecureStorage");
    }

    public StorageConfig withDefaultNamespace() {
        return new StorageConfig(this, null);
    }

    public StorageConfig withNamespace(String namespace) {
        return new StorageConfig(this, namespace);
    }
}
