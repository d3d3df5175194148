/*
 * Persists reminders, receipts and a notification inbox in two SharedPreferences files. One file
 * is credential-encrypted and one is device-protected, so alarms can run before the first unlock.
 * The variant field chooses one of many other roles for the same object: a wrapper over a named
 * binary channel, an event-stream listen/cancel handler, a chain of callbacks for encrypted
 * key-value storage, startup-initializer discovery, key-event routing, layout-change fan-out, URL
 * opening and lifecycle dispatch. Each role stores its own collaborators in primary, secondary and
 * tertiary, so a method only works on an object built by the matching constructor. Reminder writes
 * go to the main store first and then to a trimmed boot copy, and events recorded while the device
 * was locked flow back through mergeBootEvents.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Trace;
import android.os.UserManager;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.work.impl.foreground.SystemForegroundService;

import com.cyvivia.taskup.R;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.editing.TextInputPlugin;
import io.flutter.plugins.urllauncher.WebViewActivity;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;

import kotlin.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces so that one object can be registered as a message handler,
 * a two-way result callback or a channel handler, depending on its variant.
 */
public final class ReminderStore implements MessageHandler, ResultCallback2, ChannelHandler {
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully built object published
     * by another thread.
     */
    public static volatile ReminderStore instance;
    /**
     * Holds the object built by getEngineInstance, which checks and sets it without taking a lock.
     */
    public static ReminderStore engineInstance;
    /**
     * Guards the creation of instance in getInstance.
     */
    public static final Object instanceLock = new Object();
    /**
     * Shared by every object, unlike the synchronized methods, which lock only their own object.
     * addReceipt and mergeBootEvents hold it while they read and rewrite receipts.
     */
    public static final Object storeLock = new Object();
    // Selects which of the merged roles this object plays.
    public final int variant;
    /**
     * For the reminder store (variant 1), primary is the Context, secondary the main preferences
     * and tertiary the boot preferences. Other variants give these three fields other types, and
     * the casts in each method depend on that.
     */
    public Object secondary;
    public Object primary;
    public Object tertiary;

    /**
     * Variant 1 builds the reminder store, 20 wraps the context in a helper, and any other value
     * builds the startup-initializer registry around the application context.
     */
    public ReminderStore(Context context, int variant) {
        this.variant = variant;
        switch (variant) {
            case 1:
                {
                    // Throws NullPointerException at once on a null context, before anything is
                    // stored.
                    context.getClass();
                    this.primary = context;
                    // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
                    secondary = context.getSharedPreferences("taskup_native", 0);
                    // Device-protected storage can be read before the user first unlocks after
                    // boot, so this copy is the one boot-time scheduling can reach.
                    tertiary = context.createDeviceProtectedStorageContext().getSharedPreferences("taskup_boot", 0);
                    // Credential-encrypted preferences cannot be opened while the user is locked,
                    // so merging the boot events is only attempted after unlock.
                    if (context.getSystemService(UserManager.class).isUserUnlocked()) {
                        mergeBootEvents();
                    }
                    return;
                }
            case 20:
                {
                    ContextHelper helper = new ContextHelper(context);
                    this.primary = context;
                    secondary = helper;
                    return;
                }
            default:
                // tertiary collects the initializer classes found, and secondary maps each
                // initialized class to what its create call returned.
                this.primary = context.getApplicationContext();
                tertiary = new HashSet<>();
                secondary = new HashMap<>();
                return;
        }
    }

    /**
     * Every value is cast to String, so a non-String value throws ClassCastException. An empty map
     * gives an empty Bundle.
     */
    public static Bundle toBundle(Map map) {
        Bundle bundle = new Bundle();
        for (String key : (Set<String>) map.keySet()) {
            bundle.putString(key, (String) map.get(key));
        }
        return bundle;
    }

    /**
     * Double-checked locking: only the first caller's context is used. Variant 0 takes the default
     * branch, so the object holds that context's application context.
     */
    public static ReminderStore getInstance(Context context) {
        if (instance == null) {
            Object lock;
            lock = ReminderStore.instanceLock;
            synchronized (lock) {
                if (instance == null) {
                    instance = new ReminderStore(context, 0);
                }
            }
        }
        return instance;
    }

    /**
     * Assembles a loader around a new FlutterJNI and a cached thread pool on first use. The object
     * keeps the loader in secondary, the provider in tertiary and the executor in primary.
     */
    public static ReminderStore getEngineInstance() {
        ReminderStore current = ReminderStore.engineInstance;
        if (current == null) {
            ComponentProvider provider = new ComponentProvider(1);
            LoaderThreadFactory threadFactory = new LoaderThreadFactory();
            // The thread factory numbers the threads it creates starting from this counter.
            threadFactory.threadId = 0;
            ExecutorService service = Executors.newCachedThreadPool(threadFactory);
            FlutterJNI jni = new FlutterJNI();
            EngineLoader loader = new EngineLoader();
            loader.initialized = false;
            loader.started = false;
            loader.jni = jni;
            loader.executor = service;
            ReminderStore injector = new ReminderStore(7);
            injector.secondary = loader;
            injector.tertiary = provider;
            injector.primary = service;
            ReminderStore.engineInstance = injector;
            return injector;
        }
        return current;
    }

    // Keeps only the fields the boot-time scheduler needs.
    public static JSONArray toBootJson(ArrayList reminders) throws JSONException {
        ArrayList result = new ArrayList<>(CollectionSizes.sizeHint(reminders));
        int size = reminders.size();
        int index = 0;
        while (index < size) {
            Object item = reminders.get(index);
            index++;
            JSONObject reminder = (JSONObject) item;
            JSONObject bootReminder = new JSONObject();
            for (String key : (List<String>) ArrayUtil.arrayToList(new String[]{"id", "atEpochMs", "sourceAtEpochMs", "revision",
                    "serverRevision", "profileId", "activationEpoch", "enabled", "nativeStatus", "occurrenceId"})) {
                if (reminder.has(key)) {
                    bootReminder.put(key, reminder.get(key));
                }
            }
            result.add(bootReminder);
        }
        return new JSONArray(result);
    }

    /**
     * Falls back to "guest" both when the key is missing and when it holds null.
     */
    public String getProfile() {
        String profile = ((SharedPreferences) secondary).getString("profile", "guest");
        if (profile == null) {
            return "guest";
        }
        return profile;
    }

    /**
     * For an unknown id, builds a minimal reminder stamped with the current profile and epoch, so
     * the receipt still carries the ownership fields mergeBootEvents later compares.
     */
    public synchronized void addReceiptFor(String id, long timestamp, String action, String source) throws JSONException {
        JSONObject reminder = findReminder(id);
        if (reminder == null) {
            reminder = new JSONObject().put("id", id).put("profileId", getProfile())
                    .put("activationEpoch", ((SharedPreferences) secondary).getLong("epoch", 0L));
        }
        reminder.getClass();
        addReceipt(StringUtil.buildReceipt(reminder, timestamp, action, source));
    }

    /**
     * Corrupt or missing JSON yields an empty list, because readArray turns parse failures into an
     * empty array.
     */
    public ArrayList getReminders() {
        return ReminderJson.toList(readArray("reminders"));
    }

    /**
     * Upserts by id: every entry with the same id is removed and the new one is appended. Saving
     * b' into [a, b, c] gives [a, c, b'], so an update moves the reminder to the end.
     */
    public synchronized void saveReminder(JSONObject reminder) throws JSONException {
        ArrayList reminders = getReminders();
        ArrayList others = new ArrayList<>();
        int size = reminders.size();
        int index = 0;
        while (index < size) {
            Object item = reminders.get(index);
            index++;
            if (!AppUtil.areEqual(((JSONObject) item).optString("id"), reminder.optString("id"))) {
                others.add(item);
            }
        }
        ArrayList updated = CollectionUtil.plus(others, reminder);
        ((SharedPreferences) secondary).edit().putString("reminders", new JSONArray(updated).toString()).commit();
        ((SharedPreferences) tertiary).edit().putString("reminders", toBootJson(updated).toString()).commit();
    }

    /**
     * Variant 3: secondary is the messenger, tertiary the channel name and primary the codec. With
     * a null callback no reply is requested.
     */
    public void sendMessage(Object message, ResultCallback callback) {
        ((BinaryMessenger) secondary).send((String) tertiary, ((MessageCodec) primary).encodeMessage(message),
                callback == null ? null : new ReplyAdapter(0, this, callback));
    }

    /**
     * Passing null removes the handler registered for this channel name.
     */
    public void setCancelHandler(ChannelMessageHandler handler) {
        String name = (String) this.tertiary;
        ((BinaryMessenger) secondary).setMessageHandler(name, handler == null ? null : new MethodCallMessage(3, this, handler));
    }

    /**
     * Computes the sources being removed (old minus new) and drops inbox entries from those
     * packages. If old is {a, b} and new is {b}, entries whose package is a disappear. The new set
     * and the pruned inbox are saved in one commit.
     */
    public synchronized void setNotificationSources(Set sources) {
        Set removed = SetUtil.minus(getNotificationSources(), sources);
        // getNotificationInbox also discards entries older than a day before the package filter
        // runs.
        ArrayList inbox = getNotificationInbox();
        ArrayList kept = new ArrayList<>();
        int size = inbox.size();
        int index = 0;
        while (index < size) {
            Object item = inbox.get(index);
            index++;
            if (!removed.contains(((JSONObject) item).optString("package"))) {
                kept.add(item);
            }
        }
        ((SharedPreferences) secondary).edit().putStringSet("notification_sources", sources)
                .putString("notification_inbox", new JSONArray(kept).toString()).commit();
    }

    /**
     * Wraps the handler in a variant 4 object whose onMessage implements the listen/cancel
     * protocol. Passing null unregisters the channel.
     */
    public void setListener(EventStreamHandler handler) {
        String name = (String) this.tertiary;
        ((BinaryMessenger) secondary).setMessageHandler(name, handler == null ? null : new ReminderStore(this, handler));
    }

    /**
     * Returns the empty-set singleton when the key is absent.
     */
    public Set getNotificationSources() {
        SharedPreferences preferences = (SharedPreferences) this.secondary;
        EmptySets empty = EmptySets.INSTANCE;
        Set<String> stringSet = preferences.getStringSet("notification_sources", empty);
        if (stringSet != null) {
            return CollectionUtil.toSet(stringSet);
        }
        return empty;
    }

    /**
     * Asks whether a browser that can handle Custom Tabs is installed. Because extraPackages is
     * the empty list, the only candidate is the package that resolves a plain http VIEW intent.
     * With no such handler the candidate list stays empty and the result is false.
     */
    public boolean supportsCustomTabs() {
        Context context = (Context) this.primary;
        List extraPackages = Collections.EMPTY_LIST;
        PackageManager packageManager = context.getPackageManager();
        List candidates;
        if (extraPackages == null) {
            candidates = new ArrayList<>();
        } else {
            candidates = extraPackages;
        }
        // Resolving an http URL finds the default browser's activity.
        ResolveInfo defaultHandler = packageManager.resolveActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://")),
                0);
        if (defaultHandler != null) {
            String defaultPackage = defaultHandler.activityInfo.packageName;
            ArrayList ordered = new ArrayList<>(candidates.size() + 1);
            ordered.add(defaultPackage);
            if (extraPackages != null) {
                ordered.addAll(extraPackages);
            }
            candidates = ordered;
        }
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        Iterator iterator = candidates.iterator();
        String found;
        // Tries each candidate in turn and stops at the first package that exposes the Custom Tabs
        // service. found is left null when none does.
        do {
            if (!iterator.hasNext()) {
                // From API 30, package visibility rules can hide other apps' services unless the
                // manifest declares them under a queries element, so the warning is only logged
                // there.
                if (Build.VERSION.SDK_INT >= 30) {
                    Log.w("CustomTabsClient",
                            "Unable to find any Custom Tabs packages, you may need to add a <queries> element to your manifest. See the docs for CustomTabsClient#getPackageName.");
                }
                found = null;
                break;
            }
            found = (String) iterator.next();
            intent.setPackage(found);
        } while (packageManager.resolveService(intent, 0) == null);
        return found != null;
    }

    /**
     * Keeps every receipt whose receipt_id is not in the given set. Unknown ids are ignored.
     */
    public synchronized void removeReceipts(Set receiptIds) {
        ArrayList receipts = ReminderJson.toList(readArray("receipts"));
        ArrayList kept = new ArrayList<>();
        int size = receipts.size();
        int index = 0;
        while (index < size) {
            Object item = receipts.get(index);
            index++;
            if (!receiptIds.contains(((JSONObject) item).optString("receipt_id"))) {
                kept.add(item);
            }
        }
        ((SharedPreferences) secondary).edit().putString("receipts", new JSONArray(kept).toString()).commit();
    }

    /**
     * Three outcomes: an unchanged profile and epoch does nothing, the same profile with a new
     * epoch restamps the reminders, and a different profile wipes both stores and re-saves any
     * carried reminders.
     */
    public synchronized void activateProfile(String profile, long epoch, Set keepIds) {
        try {
            if (isCurrentProfile(profile, epoch)) {
                return;
            }
            boolean sameProfile = profile.equals(getProfile());
            int index = 0;
            if (sameProfile) {
                // Locked-time events are merged before the epoch changes, because mergeBootEvents
                // only accepts events whose activationEpoch matches the stored epoch.
                mergeBootEvents();
                ((SharedPreferences) secondary).edit().putLong("epoch", epoch).commit();
                ((SharedPreferences) tertiary).edit().putLong("epoch", epoch).commit();
                ArrayList reminders = getReminders();
                int size = reminders.size();
                while (index < size) {
                    Object item = reminders.get(index);
                    index++;
                    // put changes the JSON object in place, and saveReminder then rewrites both
                    // stores with it.
                    JSONObject reminder = ((JSONObject) item).put("activationEpoch", epoch);
                    reminder.getClass();
                    saveReminder(reminder);
                }
                return;
            }
            // Guest reminders listed in keepIds move over to the new profile.
            Iterable carried;
            // Reminders are carried only from guest to a signed-in profile. Any other switch
            // starts the new profile empty.
            if (getProfile().equals("guest") && !profile.equals("guest")) {
                ArrayList reminders = getReminders();
                ArrayList kept = new ArrayList<>();
                carried = kept;
                int size = reminders.size();
                int position = 0;
                while (position < size) {
                    Object item = reminders.get(position);
                    position++;
                    if (keepIds.contains(((JSONObject) item).optString("id"))) {
                        kept.add(item);
                    }
                }
            } else {
                carried = EmptyLists.INSTANCE;
            }
            // Alarms for every current reminder are cancelled while their ids can still be read,
            // before the stores are cleared.
            ArrayList reminders = getReminders();
            int size = reminders.size();
            int position = 0;
            while (position < size) {
                Object item = reminders.get(position);
                position++;
                JSONObject reminder = (JSONObject) item;
                Context context = (Context) this.primary;
                String id = reminder.optString("id");
                id.getClass();
                ReminderBridge.cancelAlarm(context, id);
            }
            ((SharedPreferences) secondary).edit().clear().putString("profile", profile).putLong("epoch", epoch).commit();
            ((SharedPreferences) tertiary).edit().clear().putString("profile", profile).putLong("epoch", epoch).commit();
            AlarmHelper.stopRinging((Context) this.primary, null);
            // The carried objects were read before the clear, so they still hold their data. Each
            // gets serverRevision 0 and loses lastCommandId before being saved under the new
            // profile.
            for (JSONObject reminder : (Iterable<JSONObject>) carried) {
                reminder.put("profileId", profile).put("activationEpoch", epoch).put("serverRevision", 0);
                reminder.remove("lastCommandId");
                saveReminder(reminder);
                if (reminder.optBoolean("enabled")) {
                    ReminderBridge.scheduleReminderDefault((Context) this.primary, reminder, 8);
                }
            }
            AppUtil.updateWidgets((Context) this.primary);
        } catch (Throwable thrown) {
            // JSONException is checked; rethrow lets it pass out of this method without a throws
            // clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Uses storeLock rather than this, so writers on other objects that also take storeLock do not
     * interleave with this one.
     */
    public void addReceipt(JSONObject receipt) {
        synchronized (storeLock) {
            ArrayList receipts = ReminderJson.toList(readArray("receipts"));
            // break done skips the write when a matching receipt already exists. break notFound,
            // or an empty list, falls through to store the new receipt.
            done: {
                notFound: {
                    if (!receipts.isEmpty()) {
                        int size = receipts.size();
                        int index = 0;
                        Object existing;
                        do {
                            if (index >= size) {
                                break notFound;
                            }
                            existing = receipts.get(index);
                            index++;
                        } while (!StringUtil.isSameReceipt((JSONObject) existing, receipt));
                        break done;
                    }
                }
                // Caps the history at 512 entries: the newest 511 plus the new receipt. With 512
                // stored, the oldest is dropped.
                ArrayList updated = CollectionUtil.plus(CollectionUtil.takeLast(receipts, 511), receipt);
                ((SharedPreferences) secondary).edit().putString("receipts", new JSONArray(updated).toString()).commit();
                // Listeners are notified only when a receipt was actually stored, never for a
                // duplicate.
                Map event = Collections.singletonMap("type", "reminder_receipt");
                event.getClass();
                EventBus.emit(event);
            }
        }
    }

    /**
     * A missing key parses as "[]", and malformed JSON is caught and replaced by an empty array,
     * so callers never see a parse error.
     */
    public JSONArray readArray(String key) {
        Object result;
        try {
            result = Result.constructor_impl(new JSONArray(((SharedPreferences) secondary).getString(key, "[]")));
        } catch (Throwable e) {
            result = ResultUtil.fromError(e);
        }
        JSONArray empty = new JSONArray();
        return (JSONArray) (Result.isFailure_impl(result) ? empty : result);
    }

    /**
     * Reads the trimmed reminder copy from the device-protected store. Parse failures return the
     * shared empty list.
     */
    public List readBootReminders() {
        Object result;
        try {
            result = Result.constructor_impl(ReminderJson.toList(new JSONArray(((SharedPreferences) tertiary).getString("reminders", "[]"))));
        } catch (Throwable e) {
            result = ResultUtil.fromError(e);
        }
        return (List) (Result.isFailure_impl(result) ? EmptyLists.INSTANCE : result);
    }

    @Override
    public void onMessage(ByteBuffer buffer, ReplySender reply) {
        AtomicReference activeSink = (AtomicReference) this.tertiary;
        EventStreamHandler handler = (EventStreamHandler) this.secondary;
        ReminderStore channel = (ReminderStore) this.primary;
        String name = (String) channel.tertiary;
        MessageCodec2 codec = (MessageCodec2) channel.primary;
        String method = codec.decodeMethodCall(buffer).method;
        if (method.equals("listen")) {
            ChannelEventSink sink = new ChannelEventSink(this);
            // A second listen replaces the sink and cancels the earlier stream first. An error
            // from that cancel is logged so the new stream still opens.
            if (activeSink.getAndSet(sink) != null) {
                try {
                    handler.onCancel();
                } catch (RuntimeException e) {
                    Log.e("EventChannel#".concat(name), "Failed to close existing event stream", e);
                }
            }
            try {
                handler.onListen(sink);
                reply.reply(codec.encodeSuccessEnvelope(null));
            } catch (RuntimeException e) {
                // Clearing the sink after a failed onListen makes a later cancel answer "No active
                // stream to cancel".
                activeSink.set(null);
                Log.e("EventChannel#".concat(name), "Failed to open event stream", e);
                reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
            }
        } else {
            // Methods other than listen and cancel get a null reply, which the caller reads as not
            // implemented.
            if (!method.equals("cancel")) {
                reply.reply(null);
                return;
            }
            // getAndSet(null) claims the sink atomically, so only one of two racing cancels calls
            // onCancel.
            if (activeSink.getAndSet(null) != null) {
                try {
                    handler.onCancel();
                    reply.reply(codec.encodeSuccessEnvelope(null));
                } catch (RuntimeException e) {
                    Log.e("EventChannel#".concat(name), "Failed to close event stream", e);
                    reply.reply(codec.encodeErrorEnvelope("error", e.getMessage(), null));
                }
            } else {
                reply.reply(codec.encodeErrorEnvelope("error", "No active stream to cancel", null));
            }
        }
    }

    @Override
    public void onResult(Object value) {
        int kind = this.variant;
        boolean available = false;
        switch (kind) {
            case 8:
                {
                    // Variant 8 runs after the second biometric prompt of a migration. The
                    // authenticated cipher from tertiary builds the new storage cipher, and the
                    // saved entries in secondary are encrypted with it.
                    BiometricPrompt.AuthenticationResult result = (BiometricPrompt.AuthenticationResult) value;
                    BiometricMigration migration = (BiometricMigration) this.primary;
                    PendingOperation callback = migration.callback;
                    try {
                        Log.d("FlutterSecureStorage", "Step 6/7: Initializing current biometric cipher...");
                        SecureStorage storage = migration.storage;
                        StorageCipher cipher = storage.cipherFactory.create(storage.context, (Cipher) this.tertiary);
                        Log.d("FlutterSecureStorage", "Step 7/7: Encrypting all data with current biometric cipher...");
                        SecureStorage.encryptAll((HashMap) this.secondary, migration.destination, cipher);
                        // The storage switches to the new cipher only after encryptAll returns, so
                        // a failure leaves the old cipher in place.
                        storage.storageCipher = cipher;
                        Log.i("FlutterSecureStorage",
                                "Biometric\u2192Biometric migration completed! Data now uses new biometric cipher.");
                        callback.onResult(null);
                    } catch (Exception e) {
                        Log.e("FlutterSecureStorage", "Failed to complete migration after second authentication", e);
                        callback.onError(e);
                    }
                    return;
                }
            case 9:
                {
                    // Variant 9 decrypts one stored value. A missing key gives a null result;
                    // otherwise the Base64 text is decoded, decrypted and turned into a string
                    // with the storage charset.
                    StorageCipher cipher = (StorageCipher) value;
                    String key = (String) this.tertiary;
                    SecureStorage storage = (SecureStorage) this.primary;
                    ResultForwarder callback = (ResultForwarder) this.secondary;
                    try {
                        String stored = storage.preferences.getString(key, null);
                        String decrypted;
                        if (stored == null) {
                            decrypted = null;
                        } else {
                            byte[] bytes = cipher.decrypt(Base64.decode(stored, 0));
                            Charset charset = SecureStorage.CHARSET;
                            decrypted = new String(bytes, charset);
                        }
                        callback.onResult(decrypted);
                    } catch (Exception e) {
                        // When tryRecover reports success, the read is tried exactly once more. A
                        // second failure is reported without a further attempt.
                        if (storage.tryRecover("read", key, e)) {
                            try {
                                String stored = storage.preferences.getString(key, null);
                                String decrypted;
                                if (stored == null) {
                                    decrypted = null;
                                } else {
                                    byte[] bytes = cipher.decrypt(Base64.decode(stored, 0));
                                    Charset charset = SecureStorage.CHARSET;
                                    decrypted = new String(bytes, charset);
                                }
                                callback.onResult(decrypted);
                            } catch (Exception retryError) {
                                callback.onError(retryError);
                            }
                        } else {
                            callback.onError(e);
                        }
                    }
                    return;
                }
            case 10:
                {
                    // Variant 10 moves stored data into the configured namespace. A wrapped key
                    // left under the other namespace is moved first, and then storage.migrate runs
                    // with a variant 11 callback.
                    Void unused = (Void) value;
                    SecureStorage storage = (SecureStorage) this.primary;
                    StorageConfig config = (StorageConfig) this.secondary;
                    ReminderStore callback = (ReminderStore) this.tertiary;
                    Context context = storage.context;
                    SharedPreferences preferences = context.getSharedPreferences(config.getPreferencesName(), 0);
                    MethodCallMessage namespaceHolder = new MethodCallMessage(context, config.getPreferencesName());
                    KeyCipherFactory keyCiphers = KeyCipherAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.factory;
                    String namespace = config.getPreferencesName();
                    String keyPrefix = config.keyPrefix;
                    SharedPreferences targetKeys = context.getSharedPreferences("FlutterSecureKeyStorage", 0);
                    SharedPreferences sourceKeys = context.getSharedPreferences("FlutterSecureKeyStorage:" + namespace, 0);
                    StorageConfig sourceConfig;
                    // With a custom namespace, the key is moved from the default key file into the
                    // namespaced one. Otherwise it moves the other way.
                    if (config.usesCustomNamespace()) {
                        sourceConfig = config.withDefaultNamespace();
                        SharedPreferences swap = targetKeys;
                        targetKeys = sourceKeys;
                        sourceKeys = swap;
                    } else {
                        sourceConfig = config.withNamespace(namespace);
                    }
                    // Move a wrapped key left under the other namespace, if it belongs to this instance.
                    if (targetKeys.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                            null) == null
                            && sourceKeys.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                            null) != null && LegacyKeyRecovery.findEncryptedData(context, namespace, keyPrefix) != null) {
                        try {
                            byte[] wrappedKey = Base64.decode(sourceKeys.getString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                                    null), 0);
                            Key key = keyCiphers.create(context, sourceConfig).unwrap(wrappedKey);
                            byte[] encoded = key.getEncoded();
                            // The unwrapped key must encode to exactly 16 bytes, the size of an
                            // AES-128 key. Anything else is rejected before it can replace the
                            // target's key.
                            if (encoded == null || encoded.length != 16) {
                                String message = new StringBuilder("Unwrapped key is not AES-key-shaped (")
                                        .append(encoded == null ? "null" : encoded.length + " bytes")
                                        .append("); likely belongs to a different instance").toString();
                                throw new Exception(message);
                            }
                            // The key must also decrypt this instance's own data, so that a key
                            // stored by another instance under the same preference name is not
                            // adopted.
                            if (!LegacyKeyRecovery.canDecrypt(context, namespace, keyPrefix, encoded)) {
                                throw new Exception("Unwrapped key does not decrypt this instance's own data; likely a different instance's key under the same preference name");
                            }
                            // The key is wrapped again with the key cipher for the target
                            // configuration and saved asynchronously with apply.
                            byte[] rewrapped = keyCiphers.create(context, config).wrap(key);
                            targetKeys.edit()
                                    .putString("AESVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                                    Base64.encodeToString(rewrapped, 0)).apply();
                            Log.i("LegacyNamespaceKeyRecovery", "Moved wrapped key for namespace '" + namespace + "'");
                        } catch (Throwable e) {
                            // JVM errors such as OutOfMemoryError propagate. Any other failure is
                            // only logged, and the migration below still runs.
                            if (e instanceof VirtualMachineError) {
                                throw (VirtualMachineError) e;
                            }
                            Log.w("LegacyNamespaceKeyRecovery", "Could not move wrapped key for namespace '" + namespace + "'",
                                    e);
                        }
                    }
                    storage.migrate(namespaceHolder, new ReminderStore(storage, preferences, callback, 11, false));
                    return;
                }
            case 11:
                {
                    // Variant 11 installs the migrated preferences on the storage and then signals
                    // the waiting callback.
                    Void unused = (Void) value;
                    ((SecureStorage) this.primary).preferences = (SharedPreferences) this.secondary;
                    ((ReminderStore) this.tertiary).onResult(null);
                    return;
                }
            case 12:
                {
                    // Variant 12 encrypts the app key from tertiary with the cipher that the
                    // biometric prompt unlocked, and stores it under the key-preferences name of
                    // the operation's config.
                    BiometricPrompt.AuthenticationResult result = (BiometricPrompt.AuthenticationResult) value;
                    PendingOperation operation = (PendingOperation) this.primary;
                    ReminderStore callback = (ReminderStore) operation.callback;
                    try {
                        Context context = ((SecureStorage) operation.storage).context;
                        StorageConfig config = (StorageConfig) operation.config;
                        Cipher cipher = (Cipher) this.secondary;
                        byte[] appKey = (byte[]) this.tertiary;
                        SharedPreferences preferences = context.getSharedPreferences(config.getKeyPreferencesName(), 0);
                        byte[] encrypted = cipher.doFinal(appKey);
                        preferences.edit()
                                .putString("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                                Base64.encodeToString(encrypted, 0)).apply();
                        Log.i("FlutterSecureStorage", "Biometric app key relocated for the new storage namespace.");
                        callback.onResult(null);
                    } catch (Exception e) {
                        Log.e("FlutterSecureStorage", "Failed to store relocated biometric app key", e);
                        callback.onError(e);
                    }
                    return;
                }
            case 13:
                {
                    // Variant 13 builds the storage cipher from the CryptoObject of a successful
                    // authentication. If that fails, failAuthentication reports it to the
                    // callback.
                    BiometricPrompt.AuthenticationResult result = (BiometricPrompt.AuthenticationResult) value;
                    ResultCallback2 callback = (ResultCallback2) this.secondary;
                    SecureStorage storage = (SecureStorage) this.primary;
                    try {
                        storage.storageCipher = storage.cipherFactory.create(storage.context, result.getCryptoObject().getCipher());
                        Log.d("FlutterSecureStorage", "Biometric authentication succeeded");
                        callback.onResult(null);
                    } catch (Throwable e) {
                        if (e instanceof VirtualMachineError) {
                            throw (VirtualMachineError) e;
                        }
                        storage.failAuthentication((MethodCallMessage) this.tertiary, callback, new Exception(e),
                                "Biometric key decrypt failed after successful authentication");
                    }
                    return;
                }
            default:
                {
                    // The default variant handles one method call once the storage is ready.
                    // primary is the request, secondary the storage and tertiary the config.
                    Void unused = (Void) value;
                    SecureStorage storage = (SecureStorage) this.secondary;
                    StorageRequest request = (StorageRequest) this.primary;
                    MethodResult methodResult = (MethodResult) request.result;
                    try {
                        MethodCallMessage call = (MethodCallMessage) request.call;
                        switch ((String) call.method) {
                            // Each branch answers through methodResult exactly once and returns.
                            // Only an unknown method name reaches notImplemented below.
                            case "isDeviceSecure":
                                methodResult.success(storage.isDeviceSecure());
                                return;
                            case "isBiometricAvailable":
                                // On API 30 and later the device must also be secure. Earlier
                                // versions only check that the device is secure.
                                if (Build.VERSION.SDK_INT >= 30) {
                                    BiometricManager biometricManager = storage.context.getSystemService(BiometricManager.class);
                                    // Strong biometrics alone are asked for when
                                    // requireBiometricOnly is set; otherwise the device credential
                                    // is accepted as well.
                                    if (biometricManager != null
                                            && biometricManager.canAuthenticate(storage.options.requireBiometricOnly ? BiometricManager.Authenticators.BIOMETRIC_STRONG
                                                    : BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS
                                            && storage.isDeviceSecure()) {
                                        available = true;
                                    }
                                } else {
                                    available = storage.isDeviceSecure();
                                }
                                methodResult.success(available);
                                return;
                            case "delete":
                                {
                                    String key = StorageKeys.keyFor(storage, call);
                                    SharedPreferences.Editor editor = storage.preferences.edit();
                                    editor.remove(key);
                                    editor.apply();
                                    methodResult.success(null);
                                    return;
                                }
                            case "deleteAll":
                                storage.deleteAll();
                                methodResult.success(null);
                                return;
                            case "read":
                                {
                                    String key = StorageKeys.keyFor(storage, call);
                                    // A key that is not stored answers null at once, without
                                    // getting a cipher. Otherwise a variant 9 callback decrypts it
                                    // once the cipher is ready.
                                    if (storage.preferences.contains(key)) {
                                        ResultForwarder forwarder = new ResultForwarder(this, 1);
                                        storage.withCipher(new ReminderStore(storage, forwarder, key, 9, false), false);
                                        return;
                                    }
                                    methodResult.success(null);
                                    return;
                                }
                            case "write":
                                {
                                    String key = StorageKeys.keyFor(storage, call);
                                    String newValue = (String) ((Map) call.arguments).get("value");
                                    // A null value is rejected with error code "null" and nothing
                                    // is written.
                                    if (newValue != null) {
                                        ResultForwarder forwarder = new ResultForwarder(this, 0);
                                        storage.withCipher(new PendingOperation(storage, key, newValue, forwarder, 7), false);
                                        return;
                                    }
                                    methodResult.error("null", null, null);
                                    return;
                                }
                            case "containsKey":
                                {
                                    String key = StorageKeys.keyFor(storage, call);
                                    methodResult.success(storage.preferences.contains(key));
                                    return;
                                }
                            case "readAll":
                                {
                                    ResultForwarder forwarder = new ResultForwarder(this, 2);
                                    // readAll returns its result through a forwarder once the
                                    // cipher is ready.
                                    storage.withCipher(new MethodCallMessage(8, storage, forwarder), false);
                                    return;
                                }
                            default:
                                break;
                        }
                        methodResult.notImplemented();
                    } catch (Throwable e) {
                        if (e instanceof VirtualMachineError) {
                            throw (VirtualMachineError) e;
                        }
                        // With resetOnError set, any failure wipes all stored data and reports
                        // success with a message. A failure during that wipe is passed to the
                        // request.
                        if (((StorageConfig) this.tertiary).resetOnError) {
                            try {
                                storage.deleteAll();
                                methodResult.success("Data has been reset");
                            } catch (Throwable resetError) {
                                request.fail(resetError);
                            }
                        } else {
                            request.fail(e);
                        }
                    }
                    return;
                }
        }
    }

    public void onError(Exception e) {
        // Routes a failure to whichever callback this variant's onResult would have answered.
        // Variant 8 wraps the error to say the migration was cancelled.
        switch (this.variant) {
            case 8:
                {
                    Log.e("FlutterSecureStorage", "Second biometric authentication failed for migration", e);
                    ((BiometricMigration) primary).callback.onError(new Exception("Migration cancelled: Second biometric authentication failed", e));
                    return;
                }
            case 9:
                ((ResultForwarder) secondary).onError(e);
                return;
            case 10:
                ((ReminderStore) tertiary).onError(e);
                return;
            case 11:
                ((ReminderStore) tertiary).onError(e);
                return;
            case 12:
                {
                    Log.e("FlutterSecureStorage",
                            "Authentication failed while relocating biometric app key (new location)", e);
                    ((ReminderStore) ((PendingOperation) primary).callback).onError(e);
                    return;
                }
            case 13:
                ((ResultCallback2) secondary).onError(e);
                return;
            default:
                ((StorageRequest) primary).fail(e);
                return;
        }
    }

    /**
     * Removes every inbox entry with the given id. The read also drops entries older than a day,
     * so expired entries disappear from storage as well.
     */
    public void removeNotification(String id) {
        ArrayList inbox = getNotificationInbox();
        ArrayList kept = new ArrayList<>();
        int size = inbox.size();
        int index = 0;
        while (index < size) {
            Object item = inbox.get(index);
            index++;
            if (!AppUtil.areEqual(((JSONObject) item).optString("id"), id)) {
                kept.add(item);
            }
        }
        ((SharedPreferences) secondary).edit().putString("notification_inbox", new JSONArray(kept).toString()).commit();
    }

    /**
     * Finds metadata entries whose value equals the androidx_startup string and keeps those whose
     * class implements StartupInitializer. Then it initializes every class found so far, including
     * ones found in earlier calls, in the order the HashSet iterates.
     */
    public void discoverInitializers(Bundle metadata) {
        HashSet discovered = (HashSet) this.tertiary;
        String startupValue = ((Context) primary).getString(R.string.androidx_startup);
        if (metadata != null) {
            try {
                HashSet initializing = new HashSet<>();
                for (String key : metadata.keySet()) {
                    if (startupValue.equals(metadata.getString(key, null))) {
                        Class<StartupInitializer> initializerType = StartupInitializer.class;
                        // An entry naming a class that cannot be loaded throws
                        // ClassNotFoundException, which aborts discovery as a StartupException.
                        Class component = Class.forName(key);
                        if (initializerType.isAssignableFrom(component)) {
                            discovered.add(component);
                        }
                    }
                }
                for (Class component : (HashSet<Class>) discovered) {
                    doInitialize(component, initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    /**
     * Variant 2 keeps the FlutterJNI in tertiary and forwards accessibility actions to it.
     */
    public void dispatchSemanticsAction(int virtualViewId, SemanticsAction action) {
        ((FlutterJNI) tertiary).dispatchSemanticsAction(virtualViewId, action);
    }

    public void dispatchSemanticsAction(int virtualViewId, SemanticsAction action, Serializable arguments) {
        ((FlutterJNI) tertiary).dispatchSemanticsAction(virtualViewId, action, arguments);
    }

    /**
     * A depth-first walk: initializing holds the current chain, and secondary memoizes each
     * created component. If A depends on B and B on A, the walk from A visits B, sees A still in
     * progress and throws. The nested IllegalStateException is then wrapped in StartupException by
     * the outer call's catch.
     */
    public void doInitialize(Class component, HashSet initializing) {
        HashMap initialized = (HashMap) this.secondary;
        boolean tracing = StringUtil.isTraceEnabled();
        try {
            if (tracing) {
                Trace.beginSection(StringUtil.traceSectionName(component.getSimpleName()));
            }
            if (initializing.contains(component)) {
                String message = "Cannot initialize " + component.getName() + ". Cycle detected.";
                throw new IllegalStateException(message);
            }
            if (!initialized.containsKey(component)) {
                initializing.add(component);
                try {
                    // Each initializer needs a no-argument constructor. Any reflection failure
                    // becomes a StartupException.
                    StartupInitializer initializer = (StartupInitializer) component.getDeclaredConstructor(null).newInstance(null);
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            if (!initialized.containsKey(dependency)) {
                                doInitialize(dependency, initializing);
                            }
                        }
                    }
                    // Dependencies are created before create is called, so they are already in the
                    // map when this component's create runs.
                    Object result = initializer.create((Context) primary);
                    // Leaving the in-progress set before recording the result lets other branches
                    // reach this class again and take the memoized path.
                    initializing.remove(component);
                    initialized.put(component, result);
                } catch (Throwable e) {
                    throw new StartupException(e);
                }
            } else {
                initialized.get(component);
            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Linear search that returns the first reminder whose id matches, or null when none does.
     */
    public JSONObject findReminder(String id) {
        ArrayList reminders = getReminders();
        int size = reminders.size();
        int index = 0;
        while (true) {
            Object candidate;
            if (index < size) {
                candidate = reminders.get(index);
                index++;
                if (!AppUtil.areEqual(((JSONObject) candidate).optString("id"), id)) {
                    continue;
                }
            } else {
                candidate = null;
            }
            return (JSONObject) candidate;
        }
    }

    /**
     * Variant 15: secondary holds the responders and tertiary the events this object sent back up
     * the view tree. Finding the event in that set means it came back from redispatch, so false is
     * returned and other handlers can process it.
     */
    public boolean handleEvent(KeyEvent event) {
        KeyResponder[] responders = (KeyResponder[]) this.secondary;
        boolean redispatched = ((HashSet) tertiary).remove(event);
        int index = 0;
        if (redispatched) {
            return false;
        }
        if (responders.length > 0) {
            // All responders share one pending record, which gathers their answers for this event.
            PendingKeyEvent pending = new PendingKeyEvent(this, event);
            int length = responders.length;
            for (; index < length; index++) {
                responders[index].handleEvent(event, new ResponderCallback(pending));
            }
            return true;
        }
        // With no responders, the event goes straight to text input or back up the view tree.
        redispatch(event);
        return true;
    }

    // Applies statuses and receipts recorded while the device was locked after boot.
    public void mergeBootEvents() {
        try {
            synchronized (storeLock) {
                Object eventsResult;
                try {
                    eventsResult = Result.constructor_impl(ReminderJson.toList(new JSONArray(((SharedPreferences) tertiary).getString("events", "[]"))));
                } catch (Throwable e) {
                    eventsResult = Result.constructor_impl(new Result.Failure(e));
                }
                EmptyLists empty = EmptyLists.INSTANCE;
                List events = (List) (Result.isFailure_impl(eventsResult) ? empty : eventsResult);
                Iterable bootReminders = readBootReminders();
                ArrayList withBootStatus = new ArrayList<>();
                for (Object item : bootReminders) {
                    Object current;
                    Object candidate = current = item;
                    // Only boot reminders with a bootStatus take part in the merge.
                    if (((JSONObject) current).has("bootStatus")) {
                        withBootStatus.add(candidate);
                    }
                }
                if (!events.isEmpty() || !withBootStatus.isEmpty()) {
                    ArrayList stored = getReminders();
                    ArrayList merged = new ArrayList<>(stored);
                    int size = withBootStatus.size();
                    int index = 0;
                    while (index < size) {
                        Object item = withBootStatus.get(index);
                        index++;
                        JSONObject bootReminder = (JSONObject) item;
                        int mergedSize = merged.size();
                        int position = 0;
                        int cursor = 0;
                        // position ends as the index of the first stored reminder with the same
                        // id, or -1 when none matches.
                        while (true) {
                            if (cursor < mergedSize) {
                                Object other = merged.get(cursor);
                                cursor++;
                                if (!AppUtil.areEqual(((JSONObject) other).optString("id"), bootReminder.optString("id"))) {
                                    position++;
                                    continue;
                                }
                            } else {
                                position = -1;
                            }
                            // Boot state is applied only when profile, activation epoch and
                            // revision all match, so a reminder edited or re-owned after boot
                            // keeps its newer stored values.
                            if (position >= 0 && AppUtil.areEqual(bootReminder.optString("profileId"), getProfile())
                                    && bootReminder.optLong("activationEpoch") == ((SharedPreferences) secondary).getLong("epoch", 0L)
                                    && ((JSONObject) merged.get(position)).optLong("revision") == bootReminder.optLong("revision")) {
                                JSONObject reminder = (JSONObject) merged.get(position);
                                reminder.put("enabled", bootReminder.optBoolean("enabled"))
                                        .put("atEpochMs", bootReminder.optLong("atEpochMs"))
                                        .put("nativeStatus", bootReminder.getString("bootStatus"));
                                if (bootReminder.has("occurrenceId")) {
                                    reminder.put("occurrenceId", bootReminder.getString("occurrenceId"));
                                }
                            }
                            break;
                        }
                    }
                    ArrayList storedReceipts = ReminderJson.toList(readArray("receipts"));
                    ArrayList receipts = new ArrayList<>(storedReceipts);
                    ArrayList receiptIds = new ArrayList<>(CollectionSizes.sizeHint(receipts));
                    int receiptCount = receipts.size();
                    int receiptIndex = 0;
                    while (receiptIndex < receiptCount) {
                        Object item = receipts.get(receiptIndex);
                        receiptIndex++;
                        receiptIds.add(((JSONObject) item).optString("receipt_id"));
                    }
                    // LinkedHashSet.add returns false for an id already present, so each event is
                    // dropped if its receipt_id matches a stored receipt or an event accepted
                    // earlier in this loop.
                    Set knownIds = new LinkedHashSet<>(receiptIds);
                    Iterator iterator = events.iterator();
                    int added = 0;
                    while (iterator.hasNext()) {
                        JSONObject event = (JSONObject) iterator.next();
                        if (AppUtil.areEqual(event.optString("profileId"), getProfile())
                                && event.optLong("activationEpoch") == ((SharedPreferences) secondary).getLong("epoch", 0L)
                                && knownIds.add(event.optString("receipt_id"))) {
                            receipts.add(event);
                            added++;
                        }
                    }
                    // Receipts are sorted with the comparator and the last 512 kept, the same cap
                    // addReceipt uses.
                    List sorted = CollectionUtil.sortedWith(receipts, new ReceiptComparator(0));
                    if (((SharedPreferences) secondary).edit().putString("reminders", new JSONArray(merged).toString())
                            .putString("receipts", new JSONArray(CollectionUtil.takeLast(sorted, 512)).toString()).commit()) {
                        ((SharedPreferences) tertiary).edit().putString("reminders", toBootJson(merged).toString()).remove("events")
                                .commit();
                        // A receipt event is emitted only when at least one new receipt was added.
                        if (added > 0) {
                            Map event = Collections.singletonMap("type", "reminder_receipt");
                            event.getClass();
                            EventBus.emit(event);
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Returns the last day's notifications and drops older ones from storage.
    public ArrayList getNotificationInbox() {
        // 86400000 ms is 24 hours; at now = 100000000, an entry received at 13600000 or later is
        // kept.
        long cutoff = System.currentTimeMillis() - 86400000L;
        ArrayList inbox = ReminderJson.toList(readArray("notification_inbox"));
        ArrayList recent = new ArrayList<>();
        int size = inbox.size();
        int index = 0;
        while (index < size) {
            Object item = inbox.get(index);
            index++;
            if (((JSONObject) item).optLong("receivedAt") >= cutoff) {
                recent.add(item);
            }
        }
        // The inbox is written back only when something was dropped, so a read with nothing
        // expired causes no write.
        if (recent.size() != inbox.size()) {
            ((SharedPreferences) secondary).edit().putString("notification_inbox", new JSONArray(recent).toString()).commit();
        }
        return recent;
    }

    /**
     * Both the profile name and the stored epoch (default 0) must match.
     */
    public boolean isCurrentProfile(String profile, long epoch) {
        return profile.equals(getProfile()) && epoch == ((SharedPreferences) secondary).getLong("epoch", 0L);
    }

    public void redispatch(KeyEvent event) {
        // tertiary is the set handleEvent checks. An event added here is recognised when it comes
        // back through handleEvent.
        HashSet redispatched = (HashSet) this.tertiary;
        HostView view = (HostView) this.primary;
        // Key events are first applied to an active text input connection. Only events it does not
        // handle go back up the view tree.
        if (view != null) {
            TextInputPlugin textInput = view.textInput;
            boolean acceptingText = textInput.inputMethodManager.isAcceptingText();
            boolean handled = false;
            if (acceptingText) {
                TextInputConnection connection = textInput.inputConnection;
                if (connection != null) {
                    SpannableStringBuilder editable = connection.editable;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The d-pad moves the caret; shift extends the selection.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                            handled = connection.moveHorizontal(true, event.isShiftPressed());
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            handled = connection.moveHorizontal(false, event.isShiftPressed());
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                            handled = connection.moveVertical(true, event.isShiftPressed());
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            handled = connection.moveVertical(false, event.isShiftPressed());
                        } else {
                            EditorInfo editorInfo;
                            // Enter or numpad enter in a field without the multi-line flag performs
                            // the editor action from imeOptions.
                            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)
                                    && ((editorInfo = connection.editorInfo).inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
                                connection.performEditorAction(editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION);
                                handled = true;
                            } else {
                                int selectionStart = Selection.getSelectionStart(editable);
                                int selectionEnd = Selection.getSelectionEnd(editable);
                                int unicodeChar = event.getUnicodeChar();
                                // A start or end of -1 means there is no selection, and a unicode
                                // value of 0 means the key produces no character. Either case
                                // leaves the event unhandled.
                                if (selectionStart >= 0 && selectionEnd >= 0 && unicodeChar != 0) {
                                    int min = Math.min(selectionStart, selectionEnd);
                                    int max = Math.max(selectionStart, selectionEnd);
                                    // The batch edit groups the delete, insert and selection
                                    // change into one update. Typing x over the selection 1..2 in
                                    // "abc" gives "axc" with the caret at 2.
                                    connection.beginBatchEdit();
                                    if (min != max) {
                                        editable.delete(min, max);
                                    }
                                    editable.insert(min, String.valueOf((char) unicodeChar));
                                    int caret = min + 1;
                                    connection.setSelection(caret, caret);
                                    connection.endBatchEdit();
                                    handled = true;
                                }
                            }
                        }
                    }
                }
            }
            if (!handled) {
                redispatched.add(event);
                view.getRootView().dispatchKeyEvent(event);
                // handleEvent removes the event when it returns. If it is still in the set, some
                // view consumed it before it got back, which is what the warning reports.
                if (redispatched.remove(event)) {
                    Log.w("KeyboardManager", "A redispatched key event was consumed before reaching KeyboardManager");
                }
            }
        }
    }

    /**
     * Variant 19: primary maps each activity to its last layout, and the WeakHashMap does not keep
     * closed activities alive. The lock guards only that map, so consumers are called without
     * holding it.
     */
    public void onLayoutChanged(Activity activity, LayoutInfo info) {
        WeakHashMap lastInfos = (WeakHashMap) this.primary;
        activity.getClass();
        ReentrantLock lock = (ReentrantLock) this.tertiary;
        lock.lock();
        try {
            // An unchanged layout for the same activity is dropped without notifying anyone.
            if (info.equals(lastInfos.get(activity))) {
                return;
            }
            lastInfos.put(activity, info);
        } finally {
            lock.unlock();
        }
        // The copy-on-write list lets callbacks register or unregister during this loop without a
        // ConcurrentModificationException.
        for (LayoutCallback callback : (CopyOnWriteArrayList<LayoutCallback>) ((CallbackRegistry) ((LayoutComponent) secondary).registry).callbacks) {
            if (!callback.activity.equals(activity)) {
                continue;
            }
            callback.lastInfo = info;
            callback.consumer.accept(info);
        }
    }

    /**
     * tertiary must hold the current Activity. Custom Tabs are tried first when asked for, and the
     * in-app WebView activity is used when they are not allowed or cannot start.
     */
    public boolean openUrl(String url, boolean useCustomTabs, WebViewOptions options, BrowserOptions browserOptions) {
        Map headers = options.headers;
        if (this.tertiary == null) {
            throw new NoActivityException();
        }
        Bundle headersBundle = toBundle(headers);
        customTabs: {
            if (useCustomTabs) {
                // Custom Tabs are only used when every header is one the browser allows.
                for (String header : (Set<String>) headers.keySet()) {
                    // Header names are compared case-insensitively; any other header, such as
                    // Authorization, sends the URL to the WebView instead.
                    String lowerHeader = header.toLowerCase(Locale.US);
                    lowerHeader.getClass();
                    switch (lowerHeader) {
                        case "accept":
                        case "content-language":
                        case "content-type":
                        case "accept-language":
                            continue;
                        default:
                            break customTabs;
                    }
                }
                Uri uri = Uri.parse(url);
                Context activity = (Activity) this.tertiary;
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", browserOptions.showTitle ? 1 : 0);
                boolean hasSession = intent.hasExtra("android.support.customtabs.extra.SESSION");
                Bundle startOptions = null;
                // A Custom Tabs intent is recognised by the presence of the session extra, so a
                // null binder is added when the intent has none.
                if (!hasSession) {
                    Bundle sessionExtras = new Bundle();
                    sessionExtras.putBinder("android.support.customtabs.extra.SESSION", null);
                    intent.putExtras(sessionExtras);
                }
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                intent.putExtras(new Bundle());
                intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
                LocaleList adjustedDefault = LocaleList.getAdjustedDefault();
                String languageTag;
                if (adjustedDefault.size() > 0) {
                    languageTag = adjustedDefault.get(0).toLanguageTag();
                } else {
                    languageTag = null;
                }
                // A default-locale Accept-Language header is added only when the headers bundle
                // does not already set one.
                if (!TextUtils.isEmpty(languageTag)) {
                    Bundle browserHeaders;
                    if (intent.hasExtra("com.android.browser.headers")) {
                        browserHeaders = intent.getBundleExtra("com.android.browser.headers");
                    } else {
                        browserHeaders = new Bundle();
                    }
                    if (!browserHeaders.containsKey("Accept-Language")) {
                        browserHeaders.putString("Accept-Language", languageTag);
                        intent.putExtra("com.android.browser.headers", browserHeaders);
                    }
                }
                int sdk = Build.VERSION.SDK_INT;
                ActivityOptions activityOptions;
                // Activity options are created only on API 34 and later, so on older versions the
                // activity starts with null options.
                if (sdk >= 34) {
                    activityOptions = ActivityOptions.makeBasic();
                    ActivityOptionsApi34.apply(activityOptions);
                } else {
                    activityOptions = null;
                }
                if (sdk >= 36) {
                    if (activityOptions == null) {
                        activityOptions = ActivityOptions.makeBasic();
                    }
                    ActivityOptionsApi36.setBackgroundInteraction(activityOptions,
                            !intent.getBooleanExtra("androidx.browser.customtabs.extra.DISABLE_BACKGROUND_INTERACTION",
                            false));
                }
                if (activityOptions != null) {
                    startOptions = activityOptions.toBundle();
                }
                intent.putExtra("com.android.browser.headers", headersBundle);
                try {
                    intent.setData(uri);
                    activity.startActivity(intent, startOptions);
                    return true;
                } catch (ActivityNotFoundException e) {}
            }
        }
        Activity host = (Activity) this.tertiary;
        boolean enableJavaScript = options.enableJavaScript;
        boolean enableDomStorage = options.enableDomStorage;
        Intent intent = new Intent(host, WebViewActivity.class).putExtra("url", url).putExtra("enableJavaScript", enableJavaScript)
                .putExtra("enableDomStorage", enableDomStorage).putExtra("com.android.browser.headers", headersBundle);
        try {
            ((Activity) this.tertiary).startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Variant 17: primary holds the task posted last. It is run directly before the next one
     * replaces it, and the new task is posted at the front of the handler's queue.
     */
    public void postDispatch(LifecycleEventType event) {
        EventDispatchTask pending = (EventDispatchTask) this.primary;
        if (pending != null) {
            pending.run();
        }
        EventDispatchTask task = new EventDispatchTask((ServiceLifecycle) secondary, event);
        this.primary = task;
        ((Handler) tertiary).postAtFrontOfQueue(task);
    }

    /**
     * Stores the three fields as given. The unused boolean only separates this overload from the
     * four-argument one, which takes its arguments in a different order.
     */
    public ReminderStore(Object primary, Object secondary, Object tertiary, int variant, boolean ignored) {
        this.variant = variant;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    public ReminderStore(SystemForegroundService service) {
        variant = 17;
        secondary = new ServiceLifecycle(service);
        // A Handler built with no argument binds to the calling thread's Looper, so this
        // constructor must run on a thread that has one.
        tertiary = new Handler();
    }

    public ReminderStore(String libraryName, String assetsPath, String appPath) {
        variant = 6;
        // Null arguments fall back to "libapp.so" and "flutter_assets"; appPath is kept as given.
        secondary = libraryName == null ? "libapp.so" : libraryName;
        tertiary = assetsPath == null ? "flutter_assets" : assetsPath;
        this.primary = appPath;
    }

    public ReminderStore(BinaryMessenger messenger, String name) {
        this.variant = 5;
        DefaultChannelCodec codec = DefaultChannelCodec.INSTANCE;
        this.secondary = messenger;
        this.tertiary = name;
        primary = codec;
    }

    public ReminderStore(Object secondary, Object tertiary, Object primary, int variant) {
        this.variant = variant;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.primary = primary;
    }

    public ReminderStore(BinaryMessenger messenger, FlutterJNI jni) {
        variant = 2;
        ChannelBinding handler = new ChannelBinding(0, this);
        // Builds a variant 3 channel on flutter/accessibility and registers this object's handler
        // for it before storing the JNI.
        ReminderStore channel = new ReminderStore(messenger, "flutter/accessibility", StandardChannelCodec.INSTANCE, 3);
        secondary = channel;
        channel.setCancelHandler(handler);
        this.tertiary = jni;
    }

    public ReminderStore(HostView view) {
        variant = 15;
        tertiary = new HashSet<>();
        this.primary = view;
        // Key events go to two responders: one for the embedder messenger and one for the
        // key-event channel.
        secondary = new KeyResponder[]{new EmbedderKeyResponder(view.getBinaryMessenger()), new MethodCallMessage(new KeyEventMessenger(view.getBinaryMessenger()))};
        new ChannelBinding(view.getBinaryMessenger()).handler = this;
    }

    public ReminderStore(int variant) {
        this.variant = variant;
        switch (variant) {
            case 18:
                // Only variant 18 starts with state, a concurrent queue in secondary; every other
                // value leaves all three fields null.
                secondary = new ConcurrentLinkedQueue<>();
                return;
            default:
                return;
        }
    }

    public ReminderStore(ReminderStore channel, EventStreamHandler handler) {
        variant = 4;
        this.primary = channel;
        // Starts with no active sink, so a cancel before any listen is answered with an error.
        tertiary = new AtomicReference<>(null);
        this.secondary = handler;
    }

    public ReminderStore(LayoutComponent component) {
        variant = 19;
        this.secondary = component;
        tertiary = new ReentrantLock();
        primary = new WeakHashMap<>();
    }

    public ReminderStore(BiometricMigration migration, Cipher cipher, HashMap entries) {
        variant = 8;
        this.primary = migration;
        this.tertiary = cipher;
        this.secondary = entries;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
