// Stand-in for flutter_secure_storage's ciphers: values under AES-GCM with the app key, the app key wrapped by RSA-OAEP with a key pair of the stand-in keystore.
package unnamed;

import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * An AES cipher (key is the app key) or a key cipher (key is the public key, privateKey the
 * private one). A value is its 12-byte IV followed by the GCM ciphertext, so a wrong key fails.
 */
public final class StorageCipher {
    private static final SecureRandom RANDOM = new SecureRandom();
    public final Key key;
    public final Key privateKey;

    public StorageCipher(Key key, Key privateKey) {
        this.key = key;
        this.privateKey = privateKey;
    }

    public byte[] encrypt(byte[] input) throws Exception {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(input);
        byte[] output = Arrays.copyOf(iv, 12 + sealed.length);
        System.arraycopy(sealed, 0, output, 12, sealed.length);
        return output;
    }

    public byte[] decrypt(byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, input, 0, 12));
        return cipher.doFinal(input, 12, input.length - 12);
    }

    // The key pair's cipher in the given mode; decrypting and unwrapping take the private key.
    public Cipher rsa(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(mode, mode == Cipher.DECRYPT_MODE || mode == Cipher.UNWRAP_MODE ? privateKey : key);
        return cipher;
    }

    public byte[] wrap(Key appKey) throws Exception {
        return rsa(Cipher.WRAP_MODE).wrap(appKey);
    }

    public Key unwrap(byte[] wrapped) throws Exception {
        return rsa(Cipher.UNWRAP_MODE).unwrap(wrapped, "AES", Cipher.SECRET_KEY);
    }
}
