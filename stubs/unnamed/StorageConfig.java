// Stand-in for flutter_secure_storage's options (compile shell; issue 9 fills it).
package unnamed;

public final class StorageConfig {
    public String keyPrefix;
    public boolean resetOnError;
    public boolean requireBiometricOnly;

    public String getPreferencesName() {
        throw new UnsupportedOperationException();
    }

    public String getKeyPreferencesName() {
        throw new UnsupportedOperationException();
    }

    public boolean usesCustomNamespace() {
        throw new UnsupportedOperationException();
    }

    public StorageConfig withDefaultNamespace() {
        throw new UnsupportedOperationException();
    }

    public StorageConfig withNamespace(String namespace) {
        throw new UnsupportedOperationException();
    }
}
