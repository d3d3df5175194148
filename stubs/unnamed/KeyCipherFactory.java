// Stand-in for flutter_secure_storage's cipher factories over Android's keystore, a device: here a JDK RSA key pair per alias, kept in the app's "AndroidKeyStore" preferences.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * create(context, config) gives the key cipher of config's key file (the alias); create(context,
 * cipher) builds the storage cipher of this factory's config from a cipher that biometric
 * authentication unlocked.
 */
public final class KeyCipherFactory {
    public static final String BIOMETRIC_KEY = "BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK";
    public final StorageConfig config;

    public KeyCipherFactory(StorageConfig config) {
        this.config = config;
    }

    public StorageCipher create(Context context, StorageConfig config) throws Exception {
        SharedPreferences keyStore = context.getSharedPreferences("AndroidKeyStore", 0);
        String alias = config.getKeyPreferencesName();
        KeyFactory keys = KeyFactory.getInstance("RSA");
        if (!keyStore.contains(alias + ".public")) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            keyStore.edit().putString(alias + ".public", Base64.encodeToString(pair.getPublic().getEncoded(), 0))
                    .putString(alias + ".private", Base64.encodeToString(pair.getPrivate().getEncoded(), 0)).commit();
        }
        return new StorageCipher(keys.generatePublic(new X509EncodedKeySpec(Base64.decode(keyStore.getString(alias + ".public", null), 0))),
                keys.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(keyStore.getString(alias + ".private", null), 0))));
    }

    // A decrypting cipher opens the stored app key; an encrypting one stores a new app key.
    public StorageCipher create(Context context, Cipher cipher) throws Exception {
        SharedPreferences keyFile = context.getSharedPreferences(config.getKeyPreferencesName(), 0);
        String stored = keyFile.getString(BIOMETRIC_KEY, null);
        byte[] appKey;
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            appKey = generator.generateKey().getEncoded();
            keyFile.edit().putString(BIOMETRIC_KEY, Base64.encodeToString(cipher.doFinal(appKey), 0)).commit();
        } else {
            appKey = cipher.doFinal(Base64.decode(stored, 0));
        }
        return new StorageCipher(new SecretKeySpec(appKey, "AES"), null);
    }
}
