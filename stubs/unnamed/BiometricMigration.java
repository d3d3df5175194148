// Stand-in for flutter_secure_storage's biometric-to-biometric migration: what ReminderStore variant 8 finishes with (the waiting operation, the storage, the preferences the values go to).
package unnamed;

public final class BiometricMigration {
    public PendingOperation callback;
    public SecureStorage storage;
    public Object destination;
}
