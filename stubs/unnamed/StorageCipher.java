// Stand-in for flutter_secure_storage's StorageCipher (compile shell; issue 9 fills it).
package unnamed;

import java.security.Key;

public interface StorageCipher {
    byte[] encrypt(byte[] input) throws Exception;

    byte[] decrypt(byte[] input) throws Exception;

    byte[] wrap(Key key) throws Exception;

    Key unwrap(byte[] wrapped) throws Exception;
}
