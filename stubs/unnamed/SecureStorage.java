// Stand-in for flutter_secure_storage's FlutterSecureStorage: values AES-encrypted in the namespace's preferences, the app key wrapped by the stand-in keystore.
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * options and cipherFactory are the current call's (the plug-in sets them), preferences the data
 * file of their namespace, storageCipher the opened app key, null until first needed.
 */
public final class SecureStorage {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static final String AES_KEY = "AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK";
    public final Context context;
    public SharedPreferences preferences;
    public StorageCipher storageCipher;
    public KeyCipherFactory cipherFactory;
    public StorageConfig options;

    public SecureStorage(Context context) {
        this.context = context;
    }

    public boolean isDeviceSecure() {
        return context.getSystemService(KeyguardManager.class).isDeviceSecure();
    }

    // Drops the app key with the values, so a reset also recovers from a key that no longer opens.
    public void deleteAll() {
        preferences.edit().clear().commit();
        context.getSharedPreferences(options.getKeyPreferencesName(), 0).edit().remove(AES_KEY)
                .remove(KeyCipherFactory.BIOMETRIC_KEY).commit();
        storageCipher = null;
    }

    /**
     * Hands the storage cipher to callback, opening the app key first (or making one). With
     * enforceBiometrics the keystore opens it only after the user authenticates (variant 13);
     * renew asks for that again even when a cipher is held.
     */
    public void withCipher(ResultCallback2 callback, boolean renew) throws Exception {
        if (storageCipher != null && !renew) {
            callback.onResult(storageCipher);
            return;
        }
        SharedPreferences keyFile = context.getSharedPreferences(options.getKeyPreferencesName(), 0);
        StorageCipher keyCipher = KeyCipherAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.factory.create(context, options);
        if (options.enforceBiometrics) {
            Cipher cipher = keyCipher.rsa(keyFile.contains(KeyCipherFactory.BIOMETRIC_KEY) ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE);
            ReminderStore done = new ReminderStore(this, new PendingOperation(this, options, null, callback, 13),
                    new MethodCallMessage(context, options.getPreferencesName()), 13, false);
            new BiometricPrompt.Builder(context).setTitle("Unlock secure storage")
                    .setNegativeButton("Cancel", context.getMainExecutor(), (dialog, which) -> { }).build()
                    .authenticate(new BiometricPrompt.CryptoObject(cipher), new CancellationSignal(), context.getMainExecutor(),
                    new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            done.onResult(result);
                        }

                        @Override
                        public void onAuthenticationError(int code, CharSequence message) {
                            done.onError(new Exception("Authentication failed (" + code + "): " + message));
                        }
                    });
            return;
        }
        String wrapped = keyFile.getString(AES_KEY, null);
        Key key;
        if (wrapped == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            key = generator.generateKey();
            keyFile.edit().putString(AES_KEY, Base64.encodeToString(keyCipher.wrap(key), 0)).commit();
        } else {
            key = keyCipher.unwrap(Base64.decode(wrapped, 0));
        }
        storageCipher = new StorageCipher(key, null);
        callback.onResult(storageCipher);
    }

    /**
     * A value the current key can't open may have been written under the key still left in the
     * other namespace's key file: opened with that one, it is written again under the current key,
     * and the caller reads it once more.
     */
    public boolean tryRecover(String operation, String key, Exception error) {
        Log.w("FlutterSecureStorage", operation + " failed for " + key + "; trying the other namespace's key", error);
        try {
            StorageConfig other = options.usesCustomNamespace() ? options.withDefaultNamespace() : options.withNamespace(options.getPreferencesName());
            byte[] wrapped = Base64.decode(context.getSharedPreferences(other.getKeyPreferencesName(), 0).getString(AES_KEY, null), 0);
            StorageCipher legacy = new StorageCipher(KeyCipherAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.factory.create(context, other).unwrap(wrapped), null);
            byte[] value = legacy.decrypt(Base64.decode(preferences.getString(key, null), 0));
            preferences.edit().putString(key, Base64.encodeToString(storageCipher.encrypt(value), 0)).commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // The storage now serves the namespace of the current options: a cipher opened for another one is dropped.
    public void migrate(MethodCallMessage namespace, ReminderStore callback) {
        Log.d("FlutterSecureStorage", "Using namespace " + namespace.second);
        storageCipher = null;
        cipherFactory = new KeyCipherFactory(options);
        callback.onResult(null);
    }

    public void failAuthentication(MethodCallMessage namespace, ResultCallback2 callback, Exception error, String message) {
        Log.e("FlutterSecureStorage", message + " (namespace " + namespace.second + ")", error);
        callback.onError(new Exception(message, error));
    }

    // Every value of this instance by its name without the prefix.
    public Map readAll(StorageCipher cipher) throws Exception {
        HashMap values = new HashMap<>();
        String prefix = options.keyPrefix + "_";
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                values.put(entry.getKey().substring(prefix.length()),
                        new String(cipher.decrypt(Base64.decode((String) entry.getValue(), 0)), CHARSET));
            }
        }
        return values;
    }

    // Writes each plain value of entries, by its stored name, encrypted with cipher into destination.
    public static void encryptAll(HashMap entries, Object destination, StorageCipher cipher) throws Exception {
        SharedPreferences.Editor editor = ((SharedPreferences) destination).edit();
        for (Map.Entry<String, String> entry : ((HashMap<String, String>) entries).entrySet()) {
            editor.putString(entry.getKey(), Base64.encodeToString(cipher.encrypt(entry.getValue().getBytes(CHARSET)), 0));
        }
        editor.commit();
    }
}
