// Stand-in for flutter_secure_storage's legacy namespace key recovery (compile shell; issue 9 fills it).
package unnamed;

import android.content.Context;

public final class LegacyKeyRecovery {
    public static Object findEncryptedData(Context context, String namespace, String keyPrefix) {
        throw new UnsupportedOperationException();
    }

    public static boolean canDecrypt(Context context, String namespace, String keyPrefix, byte[] key) {
        throw new UnsupportedOperationException();
    }
}
