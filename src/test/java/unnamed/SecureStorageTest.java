/*
 * Exercises the secure key-value storage behind the secure storage channel, both through encoded
 * method calls on the activity's messenger and by building its parts directly. Values are kept
 * base64-encoded under secure_-prefixed names. They are encrypted with an AES key that is itself
 * wrapped by an RSA key cipher and kept in a separate key file, and namespaces have key files of
 * their own. The tests cover round trips, a stored key that no longer decrypts, when a key in the
 * shared key file moves to a namespace, and the biometric path where authentication supplies the
 * cipher.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.util.Base64;

import com.cyvivia.taskup.MainActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a freshly launched activity and
     * its plugins.
     */
    private final ActivityBinding activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final Context context = activity.getApplicationContext();

    // Decodes after the call returns: an error reply decoded inside it would throw into the handler.
    private Object call(String method, String key, String value, Map options) {
        // Map.of rejects null values, so key and value are added with put. A null still travels as
        // an explicit entry.
        HashMap arguments = new HashMap<>(Map.of("options", options));
        arguments.put("key", key);
        arguments.put("value", value);
        // The first reply is read as soon as send returns, so this fits only methods that answer
        // synchronously. The biometric test keeps its reply list and decodes it later.
        return DefaultChannelCodec.INSTANCE.decodeEnvelope(send(method, arguments).get(0));
    }

    private ArrayList<ByteBuffer> send(String method, Map arguments) {
        // Replies are only collected here, not decoded in the callback, so a caller can wait for a
        // reply that arrives after later looper work.
        ArrayList<ByteBuffer> replies = new ArrayList<>();
        activity.messenger.peer.send("plugins.it_nomads.com/flutter_secure_storage",
                DefaultChannelCodec.INSTANCE.encodeMethodCall(new MethodCallMessage(arguments, method)), replies::add);
        return replies;
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, 0);
    }

    // Copies the values of one data file into another, as if written there.
    private void copy(String from, String to) {
        SharedPreferences.Editor editor = prefs(to).edit();
        // Every stored value is assumed to be a String. commit writes synchronously, so the next
        // read sees the copy.
        prefs(from).getAll().forEach((key, value) -> editor.putString(key, (String) value));
        editor.commit();
    }

    @Test
    public void callsFromTheDartEndAgree() {
        Map none = Map.of();
        assertNull(call("write", "token", "s3cret", none));
        call("write", "name", "Ann", none);
        assertEquals("s3cret", call("read", "token", null, none));
        // The raw file never holds the plain value, which shows the write stored ciphertext.
        assertFalse(prefs("FlutterSecureStorage").getAll().toString().contains("s3cret"));
        assertEquals(true, call("containsKey", "token", null, none));
        // readAll returns the caller's keys, not the secure_-prefixed names stored in the file.
        assertEquals(Map.of("token", "s3cret", "name", "Ann"), call("readAll", null, null, none));
        call("delete", "token", null, none);
        assertEquals(false, call("containsKey", "token", null, none));
        assertNull(call("read", "token", null, none));
        assertEquals(Map.of("name", "Ann"), call("readAll", null, null, none));
        call("deleteAll", null, null, none);
        assertEquals(Map.of(), call("readAll", null, null, none));
        // A write with a null value is refused with the code "null".
        assertEquals("null", assertThrows(EnvelopeException.class, () -> call("write", "token", null, none)).code);
    }

    @Test
    public void aKeyThatNoLongerOpensFailsOrResets() {
        call("write", "token", "s3cret", Map.of());
        // Replaces the wrapped key with a value that does not unwrap to the key the data was
        // written with.
        prefs("FlutterSecureKeyStorage").edit().putString(SecureStorage.AES_KEY, "AAAA").commit();
        // With resetOnError false the read fails with storage_error. With true the storage is
        // cleared, the read answers with the literal reset message, the key is gone, and a new
        // write and read work under a fresh key.
        assertEquals("storage_error", assertThrows(EnvelopeException.class, () -> call("read", "token", null, Map.of("resetOnError", "false"))).code);
        Map reset = Map.of("resetOnError", "true");
        assertEquals("Data has been reset", call("read", "token", null, reset));
        assertEquals(false, call("containsKey", "token", null, reset));
        call("write", "token", "new", reset);
        assertEquals("new", call("read", "token", null, reset));
    }

    @Test
    public void aKeyLeftInTheSharedFileMovesOnlyWhenItOpensThisNamespace() throws Exception {
        call("write", "token", "s3cret", Map.of());
        // The copied namespace has the ciphertext but no key file of its own, so reading it falls
        // back to the shared key.
        copy("FlutterSecureStorage", "moved");
        assertEquals("s3cret", call("read", "token", null, Map.of("sharedPreferencesName", "moved")));
        // Opened by the moved key, not rewritten by recovery.
        assertEquals(prefs("FlutterSecureStorage").getString("secure_token", null), prefs("moved").getString("secure_token", null));
        // Data under another key: the shared key stays where it is.
        call("write", "token", "x", Map.of("sharedPreferencesName", "other"));
        copy("other", "foreign");
        // containsKey still answers true for the copied entry, though the shared key did not write
        // it.
        assertEquals(true, call("containsKey", "token", null, Map.of("sharedPreferencesName", "foreign")));
        assertNull(prefs("FlutterSecureKeyStorage:foreign").getString(SecureStorage.AES_KEY, null));
        // A value written under the shared key into a namespace with its own key is read through it.
        copy("FlutterSecureStorage", "other");
        // other now holds data sealed by the shared key, yet it has its own key, and the read
        // still succeeds.
        assertEquals("s3cret", call("read", "token", null, Map.of("sharedPreferencesName", "other")));
        // A key that isn't AES-128 stays too, though it opens the data.
        StorageCipher shared = KeyCipherAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.factory.create(context, new StorageConfig(null));
        // 32 bytes gives a 256-bit key rather than a 128-bit one.
        SecretKeySpec wide = new SecretKeySpec(new byte[32], "AES");
        prefs("FlutterSecureKeyStorage").edit().putString(SecureStorage.AES_KEY, Base64.encodeToString(shared.wrap(wide), 0)).commit();
        // Seals one byte under secure_token in wide with the 256-bit key, so the shared key can
        // open wide's data.
        prefs("wide").edit().putString("secure_token", Base64.encodeToString(new StorageCipher(wide, null).encrypt(new byte[1]), 0)).commit();
        call("containsKey", "token", null, Map.of("sharedPreferencesName", "wide"));
        // Though it opens the data, the 256-bit shared key is not moved into wide's key file.
        assertNull(prefs("FlutterSecureKeyStorage:wide").getString(SecureStorage.AES_KEY, null));
    }

    @Test
    public void biometricSuccessInstallsTheCipherThatOpensTheAppKey() throws Exception {
        SecureStorage storage = new SecureStorage(context);
        // Biometrics are enforced and the key cipher factory is built from the same options, as a
        // channel call would set them up.
        storage.options = new StorageConfig(Map.of("enforceBiometrics", "true"));
        storage.cipherFactory = new KeyCipherFactory(storage.options);
        StorageCipher keys = KeyCipherAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.factory.create(context, storage.options);
        // Starts as "none" so that a callback answering null can be told apart from no callback at
        // all.
        Object[] answer = {"none"};
        ResultCallback2 callback = new ResultCallback2() {
            public void onResult(Object value) {
                answer[0] = value;
            }

            public void onError(Exception e) {
                answer[0] = e;
            }
        };
        ReminderStore done = new ReminderStore(storage, callback, new MethodCallMessage(context, "FlutterSecureStorage"), 13, false);
        // Success with an encrypt-mode RSA cipher answers null and leaves the storage with a
        // working storage cipher.
        done.onResult(new BiometricPrompt.AuthenticationResult(new BiometricPrompt.CryptoObject(keys.rsa(Cipher.ENCRYPT_MODE)), 2));
        assertNull(answer[0]);
        byte[] sealed = storage.storageCipher.encrypt("v".getBytes());
        // Success in decrypt mode installs a cipher under the same AES key, because data sealed
        // after the first success still opens.
        done.onResult(new BiometricPrompt.AuthenticationResult(new BiometricPrompt.CryptoObject(keys.rsa(Cipher.DECRYPT_MODE)), 2));
        assertEquals("v", new String(storage.storageCipher.decrypt(sealed)));
    }

    @Test
    public void biometricFailureAnswersTheCallWithAnError() {
        // With biometrics enforced, the write waits on the prompt, so no reply exists yet and the
        // list is kept.
        ArrayList<ByteBuffer> replies = send("write", Map.of("key", "token", "value", "v", "options", Map.of("enforceBiometrics", "true")));
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        // Runs the posted error callback, which sends the error reply.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("storage_error", assertThrows(EnvelopeException.class, () -> DefaultChannelCodec.INSTANCE.decodeEnvelope(replies.get(0))).code);
        // The failed authentication left nothing written.
        assertFalse(prefs("FlutterSecureStorage").contains("secure_token"));
    }
}
