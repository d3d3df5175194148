// Stand-in for flutter_secure_storage's FlutterSecureStorage (compile shell; issue 9 fills it).
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class SecureStorage {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public Context context;
    public SharedPreferences preferences;
    public StorageCipher storageCipher;
    public KeyCipherFactory cipherFactory;
    public StorageConfig options;

    public boolean isDeviceSecure() {
        throw new UnsupportedOperationException();
    }

    public void deleteAll() {
        throw new UnsupportedOperationException();
    }

    public void withCipher(ResultCallback2 callback, boolean authenticate) {
        throw new UnsupportedOperationException();
    }

    public boolean tryRecover(String operation, String key, Exception error) {
        throw new UnsupportedOperationException();
    }

    public void migrate(MethodCallMessage namespace, ReminderStore callback) {
        throw new UnsupportedOperationException();
    }

    public void failAuthentication(MethodCallMessage namespace, ResultCallback2 callback, Exception error, String message) {
        throw new UnsupportedOperationException();
    }

    public Map readAll(StorageCipher cipher) throws Exception {
        throw new UnsupportedOperationException();
    }

    public static void encryptAll(HashMap entries, Object destination, StorageCipher cipher) throws Exception {
        throw new UnsupportedOperationException();
    }
}
