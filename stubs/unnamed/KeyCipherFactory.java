// Stand-in for flutter_secure_storage's cipher factories (compile shell; issue 9 fills it).
package unnamed;

import android.content.Context;

import javax.crypto.Cipher;

public class KeyCipherFactory {
    public StorageCipher create(Context context, StorageConfig config) throws Exception {
        throw new UnsupportedOperationException();
    }

    public StorageCipher create(Context context, Cipher cipher) throws Exception {
        throw new UnsupportedOperationException();
    }
}
