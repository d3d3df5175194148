// Stand-in for flutter_secure_storage's biometric-to-biometric migration (compile shell; issue 9 fills it).
package unnamed;

public final class BiometricMigration {
    public PendingOperation callback;
    public SecureStorage storage;
    public Object destination;
}
