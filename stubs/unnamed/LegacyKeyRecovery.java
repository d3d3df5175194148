// Stand-in for flutter_secure_storage's legacy namespace key recovery: tests a found key against the instance's own data.
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public final class LegacyKeyRecovery {
    // The first value this instance stored in the namespace (Base64 ciphertext), or null.
    public static String findEncryptedData(Context context, String namespace, String keyPrefix) {
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(namespace, 0).getAll().entrySet()) {
            if (entry.getKey().startsWith(keyPrefix + "_") && entry.getValue() instanceof String) {
                return (String) entry.getValue();
            }
        }
        return null;
    }

    public static boolean canDecrypt(Context context, String namespace, String keyPrefix, byte[] key) {
        try {
            new StorageCipher(new SecretKeySpec(key, "AES"), null).decrypt(Base64.decode(findEncryptedData(context, namespace, keyPrefix), 0));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
