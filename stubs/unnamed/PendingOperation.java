// Stand-in for flutter_secure_storage's operations that wait for the storage cipher.
package unnamed;

import android.util.Base64;

/**
 * Kind 7 writes value under the name held in config once the cipher arrives; kind 13 hands the
 * cipher that authentication installed on to callback. Variant 12 of ReminderStore reads storage,
 * config and callback of one as a plain holder.
 */
public final class PendingOperation implements ResultCallback2 {
    public final Object storage;
    public final Object config;
    public final Object value;
    public final Object callback;
    public final int kind;

    public PendingOperation(Object storage, Object config, Object value, Object callback, int kind) {
        this.storage = storage;
        this.config = config;
        this.value = value;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onResult(Object result) {
        SecureStorage storage = (SecureStorage) this.storage;
        if (kind == 13) {
            ((ResultCallback2) callback).onResult(storage.storageCipher);
            return;
        }
        try {
            byte[] encrypted = ((StorageCipher) result).encrypt(((String) value).getBytes(SecureStorage.CHARSET));
            storage.preferences.edit().putString((String) config, Base64.encodeToString(encrypted, 0)).commit();
            ((ResultCallback2) callback).onResult(null);
        } catch (Exception e) {
            ((ResultCallback2) callback).onError(e);
        }
    }

    @Override
    public void onError(Exception e) {
        ((ResultCallback2) callback).onError(e);
    }
}
