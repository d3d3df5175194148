// Stand-in for flutter_secure_storage's key naming (compile shell; issue 9 fills it).
package unnamed;

public final class StorageKeys {
    public static String keyFor(SecureStorage storage, MethodCallMessage call) {
        throw new UnsupportedOperationException();
    }
}
