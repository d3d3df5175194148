/*
 * Schedules, cancels and acts on reminder alarms, and also supplies a JSON message codec, a worker
 * factory, a database migration and helpers that find native libraries inside the app's APK files.
 * Reminders arrive as JSON objects, pass a profile check and a revision check against the stored
 * copy, are saved, get an exact alarm set or cancelled through a PendingIntent from
 * buildAlarmIntent, and usually leave a status receipt. Before the user first unlocks the device,
 * persistStatus and loadReminder work on a device-protected preferences file instead of the
 * reminder store, while scheduleReminder still sets the alarm but saves nothing. Instance
 * behaviour is chosen by the immutable kind field; the static reminder methods ignore it.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteStatement;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.cyvivia.taskup.AlarmReceiver;
import com.cyvivia.taskup.AlarmRingingService;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.Pair;
import kotlin.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One class serves several roles, chosen by kind. The message-call handler onMethodCall answers only for kind
 * 15. migrate uses a special path for kind 13 and the default statement for every other kind.
 */
public class ReminderBridge implements
	WorkerFactory,
	MessageCodec2,
	MethodCallHandler,
	MessageHandler {
	/**
	 * Shared instances for kinds 1 to 10; none of these is 13 or 15, so each gets the default
	 * migrate statement and an onMethodCall that does nothing.
	 */
	public static final ReminderBridge VARIANT_1;
	public static final ReminderBridge VARIANT_2;
	public static final ReminderBridge VARIANT_3;
	public static final ReminderBridge VARIANT_4;
	public static final ReminderBridge VARIANT_5;
	public static final ReminderBridge VARIANT_6;
	public static final ReminderBridge VARIANT_7;
	public static final ReminderBridge VARIANT_8;
	public static final ReminderBridge VARIANT_9;
	public static final ReminderBridge VARIANT_10;
	/**
	 * Set once per constructor and read only by onMethodCall and migrate.
	 */
	public final int kind;

	static {
		VARIANT_1 = new ReminderBridge(1);
		VARIANT_2 = new ReminderBridge(2);
		VARIANT_3 = new ReminderBridge(3);
		VARIANT_4 = new ReminderBridge(4);
		VARIANT_5 = new ReminderBridge(5);
		VARIANT_6 = new ReminderBridge(6);
		VARIANT_7 = new ReminderBridge(7);
		VARIANT_8 = new ReminderBridge(8);
		VARIANT_9 = new ReminderBridge(9);
		VARIANT_10 = new ReminderBridge(10);
	}

	/**
	 * The channel handler created here has kind 25, so onMethodCall does nothing with calls arriving on this
	 * channel.
	 */
	public ReminderBridge(BinaryMessenger messenger) {
		// This instance takes kind 26, while the handler registered on the channel is a separate
		// kind 25 instance.
		this.kind = 26;
		ReminderBridge handler = new ReminderBridge(25, this);
		MethodChannel channel = new MethodChannel(messenger,
			"flutter/deferredcomponent", DefaultChannelCodec.INSTANCE, null);
		channel.setMethodCallHandler(handler);
		// getClass throws NullPointerException when the engine instance is null; the value itself
		// is discarded.
		ReminderStore.getEngineInstance().getClass();
	}

	/**
	 * The owner argument is not stored; only kind is kept.
	 */
	public ReminderBridge(int kind, Object owner) {
		this.kind = kind;
	}

	public ReminderBridge(int kind) {
		this.kind = kind;
	}

	/**
	 * Puts the base APK first, then every split, so callers search the base before splits; with
	 * two splits the result has three paths.
	 */
	public static String[] getApkPaths(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		String[] splitDirs = applicationInfo.splitSourceDirs;
		// Without splits the array holds only the base path.
		if (splitDirs == null || splitDirs.length == 0) {
			return new String[] {applicationInfo.sourceDir};
		}
		String[] paths = new String[splitDirs.length + 1];
		paths[0] = applicationInfo.sourceDir;
		System.arraycopy(splitDirs, 0, paths, 1, splitDirs.length);
		return paths;
	}

	/**
	 * The data URI differs per id, so PendingIntents for different reminders do not match each
	 * other; extras such as revision take no part in Intent matching, so cancelAlarm can rebuild
	 * the same intent with revision 0 and still find it. Uri.encode escapes the id, turning "a b"
	 * into "a%20b".
	 */
	public static Intent buildAlarmIntent(Context context, String id, long revision) {
		Intent intent = new Intent(context, AlarmReceiver.class)
			.setAction("com.cyvivia.taskup.FIRE")
			.setData(Uri.parse("taskup://alarm/" + Uri.encode(id)))
			.putExtra("id", id).putExtra("revision", revision);
		intent.getClass();
		return intent;
	}

	/**
	 * Cancels a reminder at a given revision: checks the profile, rejects older revisions, cancels
	 * the alarm and ringing, stores the reminder as disabled with status cancelled, and returns
	 * id, revision and status.
	 */
	public static Map cancelReminderFromJson(Context context,
		JSONObject json) {
		try {
			context.getClass();
			ReminderStore reminderStore = new ReminderStore(context, 1);
			String profileId = json.getString("profileId");
			profileId.getClass();
			if (!reminderStore.isCurrentProfile(profileId,
				json.getLong("activationEpoch"))) {
				Logger.fail("Inactive account");
				return null;
			}
			String id = json.getString("id");
			long revision = json.getLong("revision");
			id.getClass();
			JSONObject stored = reminderStore.findReminder(id);
			// Proceeds when nothing is stored or the stored revision is not newer; stored 5 and
			// incoming 5 proceeds, stored 6 and incoming 5 is rejected as stale.
			if (stored == null || stored.optLong(
				"revision") <= revision) {
				String storedStatus = stored == null ? null :
				stored.optString("nativeStatus");
				// Already cancelled at this server revision: no new event is recorded
				boolean alreadyCancelled = AppUtil.areEqual(storedStatus, "cancelled")
					&& stored.optLong("serverRevision")
					== json.optLong("serverRevision");
				cancelAlarm(context, id);
				// With no stored copy, the incoming JSON is copied and both alarm times set to 0
				// so the saved record holds no future time.
				JSONObject cancelled = (stored == null
					? new JSONObject(json.toString()).put("atEpochMs",
					0).put("sourceAtEpochMs", 0) : stored);
				// The stored object itself is changed in place before saving.
				cancelled.put("enabled", false).put("revision", revision)
					.put("serverRevision",
						json.optLong("serverRevision"))
					.put("nativeStatus", "cancelled");
				cancelled.getClass();
				reminderStore.saveReminder(cancelled);
				AlarmHelper.stopRinging(context, id);
				if (!alreadyCancelled) {
					// A receipt is added unless the same server revision was already cancelled, so
					// repeated cancels do not add duplicate receipts.
					reminderStore.addReceiptFor(id, revision, "cancelled",
						null);
				}
				Pair[] entries = new Pair[3];
				entries[0] = new Pair("id", id);
				entries[1] = new Pair("revision",
					Long.valueOf(revision));
				entries[2] = new Pair("status", "cancelled");
				return Maps.mapOf(entries);
			}
			Logger.fail("Stale reminder revision");
			return null;
		} catch (Throwable ex) {
			// Any failure, including checked JSONException, is rethrown unchanged without
			// wrapping.
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Request code 0 and the intent built here must match those used when scheduling, or no
	 * PendingIntent is found.
	 */
	public static void cancelAlarm(Context context, String id) {
		context.getClass();
		// FLAG_NO_CREATE makes getBroadcast return null when no alarm exists, so cancelling an
		// unscheduled id does nothing.
		PendingIntent broadcast = PendingIntent.getBroadcast(context, 0,
			buildAlarmIntent(context, id, 0L),
			PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (broadcast != null) {
			// Cancels the pending alarm with AlarmManager and then the PendingIntent itself, so
			// later FLAG_NO_CREATE lookups no longer find it.
			context.getSystemService(AlarmManager.class).cancel(broadcast);
			broadcast.cancel();
		}
	}

	/**
	 * Accepts null, and IOException from close is ignored.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ex) {
			}
		}
	}

	public static boolean canScheduleExactAlarms(Context context) {
		context.getClass();
		// Exact alarms need a user-granted permission only from API 31; earlier versions always
		// allow them.
		if (Build.VERSION.SDK_INT >= 31) {
			return context.getSystemService(AlarmManager.class)
				.canScheduleExactAlarms();
		}
		return true;
	}

	/**
	 * Returns the first APK entry lib/<abi>/<libraryName> for the ABIs in the given order,
	 * checking APKs base first; the result carries the still-open ZipFile, which the caller must
	 * close. Returns null when no APK has a match.
	 */
	public static MethodCallMessage findNativeLibrary(Context context,
		String[] abis, String libraryName, MethodCallMessage logger) {
		String[] apkPaths = getApkPaths(context);
		for (String apkPath : apkPaths) {
			ZipFile zipFile = null;
			int attempt = 0;
			// Opening is tried up to five times; after five IOExceptions zipFile stays null and
			// this APK is skipped.
			while (attempt < 5) {
				try {
					zipFile = new ZipFile(new File(apkPath),
						ZipFile.OPEN_READ);
					break;
				} catch (IOException ex) {
					attempt++;
				}
			}
			if (zipFile == null) {
				continue;
			}
			for (int round = 0; round < 5; round++) {
				for (String abi : abis) {
					logger.log("Looking for %s in APK %s...", new Object[] {
						"lib" + File.separatorChar + abi + File.separatorChar + libraryName, apkPath});
					// With ABIs arm64-v8a then armeabi-v7a and name libfoo.so,
					// lib/arm64-v8a/libfoo.so is checked first; File.separatorChar is '/' on
					// Android, matching zip entry names.
					ZipEntry entry = zipFile.getEntry("lib" + File.separatorChar + abi + File.separatorChar + libraryName);
					if (entry != null) {
						// Holds the open zip as first and the entry as second; the zip is not
						// closed on this path.
						MethodCallMessage found = new MethodCallMessage(0);
						found.first = zipFile;
						found.second =
							entry;
						return found;
					}
				}
			}
			try {
				// Reached only when no ABI matched in this APK, so its zip is closed before the
				// next path.
				zipFile.close();
			} catch (IOException ex) {
			}
		}
		return null;
	}

	/**
	 * Linear search of PluginEntry.entries by key; returns the first match or null.
	 */
	public static PluginEntry findPlugin(String className) {
		List entries = PluginEntry.entries;
		// getClass fails fast with NullPointerException if the entries list is null.
		entries.getClass();
		Iterator iterator = entries.iterator();
		while (true) {
			Object candidate;
			if (iterator.hasNext()) {
				candidate = iterator.next();
				if (!((PluginEntry) candidate).key.equals(className)) {
					continue;
				}
			} else {
				candidate = null;
			}
			return (PluginEntry) candidate;
		}
	}

	public static String[] listLibraryAbis(Context context, String libraryName) {
		// Group 1 captures the directory between lib/ and the library name and cannot contain a
		// separator, so lib/x86_64/libfoo.so with name libfoo.so yields x86_64 while
		// lib/a/b/libfoo.so does not match.
		Pattern pattern = Pattern.compile(
			"lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" +
				File.separatorChar + libraryName);
		// A set, so an ABI found in several APKs is listed once; the array order is unspecified.
		HashSet abis = new HashSet();
		for (String apkPath : getApkPaths(context)) {
			ZipFile file;
			try {
				file = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
			} catch (IOException ex) {
				// An APK that cannot be opened is skipped.
				continue;
			}
			Enumeration entries = file.entries();
			while (entries.hasMoreElements()) {
				Matcher matcher = pattern.matcher(
					((ZipEntry) entries.nextElement()).getName());
				if (matcher.matches()) {
					abis.add(matcher.group(1));
				}
			}
			closeQuietly(file);
		}
		return (String[]) abis.toArray(new String[abis.size()]);
	}

	/**
	 * Sets nativeStatus on the caller's object, then saves it with a receipt. Before unlock it
	 * instead replaces that id's entry in the device-protected reminders list and queues a boot
	 * event.
	 */
	public static void persistStatus(Context context, JSONObject json,
		String status, String reason) throws JSONException {
		context.getClass();
		json.put("nativeStatus", status);
		if (!context.getSystemService(UserManager.class).isUserUnlocked()) {
			// Before the first unlock only device-protected storage can be written
			SharedPreferences prefs = context.createDeviceProtectedStorageContext()
				.getSharedPreferences("taskup_boot", Context.MODE_PRIVATE);
			// A missing or empty preference reads as "[]", an empty list.
			ArrayList stored = ReminderJson.toList(new JSONArray(prefs.getString("reminders",
				"[]")));
			ArrayList<Object> list = new ArrayList<>();
			// Drops any earlier entry with the same id, so the list holds at most one entry per id
			// after this write.
			for (Object obj : stored) {
				if (!AppUtil.areEqual(((JSONObject) obj).optString("id"),
					json.optString("id"))) {
					list.add(obj);
				}
			}
			// The updated reminder, with bootStatus added, goes at the end of the list.
			ArrayList updated = CollectionUtil.plus(list, json.put("bootStatus", status));
			// commit writes synchronously, so the list is on disk before the event queue is
			// updated.
			prefs.edit().putString("reminders", new JSONArray(updated).toString()).commit();
			// The event queue is read, checked and rewritten under the shared store lock so
			// concurrent appends do not overwrite each other.
			synchronized (ReminderStore.storeLock) {
				SharedPreferences eventPrefs = context.createDeviceProtectedStorageContext()
					.getSharedPreferences("taskup_boot", Context.MODE_PRIVATE);
				Object eventsResult;
				try {
					// An unparsable queue becomes a failed Result and is treated as empty, so the
					// next append replaces it.
					eventsResult = Result.constructor_impl(ReminderJson.toList(new JSONArray(
						eventPrefs.getString("events", "[]"))));
				} catch (Throwable e) {
					eventsResult = Result.constructor_impl(new Result.Failure(e));
				}
				List events = (List) (Result.isFailure_impl(eventsResult) ? EmptyLists.INSTANCE : eventsResult);
				// The receipt is built from the reminder's own revision, status and reason.
				JSONObject event = StringUtil.buildReceipt(json, json.optLong("revision"),
					status, reason);
				// An identical event is already queued
				if (!events.isEmpty()) {
					for (Object obj : events) {
						if (StringUtil.isSameReceipt((JSONObject) obj, event)) {
							return;
						}
					}
				}
				appendBootEvent(eventPrefs, events, event);
			}
			return;
		}
		// After unlock the regular store is used and no boot entry is written.
		ReminderStore store = new ReminderStore(context, 1);
		store.saveReminder(json);
		String id = json.getString("id");
		id.getClass();
		store.addReceiptFor(id, json.getLong("revision"), status, reason);
	}

	/**
	 * takeLast 199 plus the new event caps the queue at 200; with 250 queued, the oldest 51 are
	 * dropped.
	 */
	private static void appendBootEvent(SharedPreferences eventPrefs, List events, JSONObject event) {
		// Keeps the most recent events and appends the new one
		eventPrefs.edit().putString("events",
			new JSONArray(CollectionUtil.plus(CollectionUtil.takeLast(events, 199),
				event)).toString()).commit();
	}

	private final void ignoreMethodCall(MethodCallMessage call, MethodResult result) {
	}

	@Override
	public ByteBuffer encodeSuccessEnvelope(Object obj) {
		// A success reply is the one-element array [value]. decodeEnvelope reads a length-1 array as
		// success.
		JSONArray envelope = new JSONArray()
			.put(AppUtil.wrap(obj));
		Object wrapped = AppUtil.wrap(envelope);
		// A value that wraps to a plain String is quoted, so the output is a JSON string literal;
		// any other value is written with its JSON text.
		if (wrapped instanceof String) {
			String quoted = JSONObject.quote((String) wrapped);
			return StringCodec.encode(quoted);
		}
		String text = wrapped.toString();
		return StringCodec.encode(text);
	}

	/**
	 * Builds a four-element array: the fixed code "error", the message, a JSON null for details,
	 * then the detail text.
	 */
	@Override
	public ByteBuffer encodeErrorEnvelopeWithStacktrace(String message, String detail) {
		JSONArray envelope = new JSONArray().put("error")
			.put(AppUtil.wrap(message))
			.put(JSONObject.NULL)
			.put(AppUtil.wrap(detail));
		Object wrapped = AppUtil.wrap(envelope);
		if (wrapped instanceof String) {
			String quoted = JSONObject.quote((String) wrapped);
			return StringCodec.encode(quoted);
		}
		String text = wrapped.toString();
		return StringCodec.encode(text);
	}

	@Override
	public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
		// Error reply is [code, message, details]. decodeEnvelope reads this three-element shape as an
		// error.
		JSONArray envelope = new JSONArray().put(code)
			.put(AppUtil.wrap(message)).put(AppUtil.wrap(details));
		Object wrapped = AppUtil.wrap(envelope);
		if (wrapped instanceof String) {
			String quoted = JSONObject.quote((String) wrapped);
			return StringCodec.encode(quoted);
		}
		String text = wrapped.toString();
		return StringCodec.encode(text);
	}

	/**
	 * Encodes a call as an object with "method" and "args"; a JSONException becomes
	 * IllegalArgumentException.
	 */
	@Override
	public ByteBuffer encodeMethodCall(MethodCallMessage call) {
		try {
			JSONObject message = new JSONObject();
			message.put("method", call.method);
			message.put("args", AppUtil.wrap(call.arguments));
			Object wrapped = AppUtil.wrap(message);
			if (wrapped instanceof String) {
				String quoted = JSONObject.quote((String) wrapped);
				return StringCodec.encode(quoted);
			}
			String text = wrapped.toString();
			return StringCodec.encode(text);
		} catch (JSONException e) {
			throw new IllegalArgumentException("Invalid JSON", e);
		}
	}

	/**
	 * A null buffer leaves value null and ends with "Invalid method call: null".
	 */
	@Override
	public MethodCallMessage decodeMethodCall(ByteBuffer buffer) {
		Object value = null;
		JSONException cause;
		if (buffer != null) {
			try {
				String text = StringCodec.decode(buffer);
				JSONTokener tokener = new JSONTokener(text);
				value = tokener.nextValue();
				// Rejects trailing text after the first value, such as an object followed by "x".
				if (tokener.more()) {
					throw new IllegalArgumentException("Invalid JSON");
				}
			} catch (JSONException ex) {
				cause = ex;
				throw new IllegalArgumentException("Invalid JSON", cause);
			}
		}
		try {
			if (value instanceof JSONObject) {
				JSONObject message = (JSONObject) value;
				// get throws JSONException when "method" is missing, which surfaces as "Invalid
				// JSON".
				Object method = message.get("method");
				Object args = message.opt("args");
				// A JSON null for args is turned into Java null; a missing key also gives null
				// from opt.
				if (args == JSONObject.NULL) {
					args = null;
				}
				// A non-string method, such as a number, falls through to "Invalid method call".
				if (method instanceof String) {
					return new MethodCallMessage(args, (String) method);
				}
			}
			throw new IllegalArgumentException("Invalid method call: " + value);
		} catch (JSONException ex) {
			cause = ex;
			throw new IllegalArgumentException("Invalid JSON", cause);
		}
	}

	@Override
	public void onMessage(ByteBuffer buffer, ReplySender callback) {
		StringCodec.decode(buffer);
	}

	/**
	 * Reverses the envelope encoders: a one-element array is a success value, a three-element
	 * array is an error thrown as EnvelopeException, and any other shape is rejected.
	 */
	@Override
	public Object decodeEnvelope(ByteBuffer buffer) {
		JSONException cause;
		Object value;
		try {
			String text = StringCodec.decode(buffer);
			JSONTokener tokener = new JSONTokener(text);
			value = tokener.nextValue();
			if (tokener.more()) {
				throw new IllegalArgumentException("Invalid JSON");
			}
		} catch (JSONException ex) {
			cause = ex;
			throw new IllegalArgumentException("Invalid JSON", cause);
		}
		try {
			if (value instanceof JSONArray) {
				JSONArray envelope = (JSONArray) value;
				int length = envelope.length();
				Object details = null;
				if (length == 1) {
					Object result = envelope.opt(0);
					// A JSON null result becomes Java null.
					if (result == JSONObject.NULL) {
						return null;
					}
					return result;
				}
				if (envelope.length() == 3) {
					Object code = envelope.get(0);
					Object message = envelope.opt(1);
					if (message == JSONObject.NULL) {
						message = null;
					}
					Object rawDetails = envelope.opt(2);
					if (rawDetails != JSONObject.NULL) {
						details = rawDetails;
					}
					// The code must be a string and the message a string or null; ["E1", null,
					// {"k":1}] throws EnvelopeException("E1", null, {"k":1}), while ["E1", 5,
					// null] ends as "Invalid envelope".
					if ((code instanceof String) && (message == null || (message instanceof String))) {
						throw new EnvelopeException((String) code, (String) message, details);
					}
				}
			}
			throw new IllegalArgumentException("Invalid envelope: " + value);
		} catch (JSONException ex) {
			cause = ex;
			throw new IllegalArgumentException("Invalid JSON", cause);
		}
	}

	@Override
	public void onMethodCall(MethodCallMessage call, MethodResult result) {
		switch (this.kind) {
			case 15:
				// Answers with a null success value, completing the call without data.
				result.success(null);
				break;
			default:
				break;
		}
	}

	public void onInitializeNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo, HostView flutterView) {
	}

	/**
	 * The worker class must extend ListenableWorker and declare a (Context, WorkerParameters) constructor.
	 * Lookup and construction failures are logged, then rethrown unchanged.
	 */
	public ListenableWorker createWorker(Context appContext, String className, WorkerParameters workerParameters) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		className.getClass();
		Class workerClass;
		try {
			// asSubclass throws ClassCastException when the named class is not a ListenableWorker.
			workerClass = Class.forName(className).asSubclass(ListenableWorker.class);
			workerClass.getClass();
		} catch (Throwable th) {
			Log.e("WorkerFactory", "Invalid class: ".concat(className), th);
			throw th;
		}
		ListenableWorker listenableWorker;
		try {
			// getDeclaredConstructor needs exactly the Context and WorkerParameters parameter
			// types; a missing one throws NoSuchMethodException.
			Object instance = workerClass.getDeclaredConstructor(Context.class, WorkerParameters.class).newInstance(appContext, workerParameters);
			instance.getClass();
			listenableWorker = (ListenableWorker) instance;
		} catch (Throwable th) {
			Log.e("WorkerFactory", "Could not instantiate ".concat(className), th);
			throw th;
		}
		// An instance with used already set is rejected, so each call must produce a fresh worker.
		if (listenableWorker.used) {
			throw new IllegalStateException("WorkerFactory (" + getClass().getName() + ") returned an instance of a ListenableWorker (" + className + ") which has already been invoked. createWorker() must always return a new instance of a ListenableWorker.");
		}
		return listenableWorker;
	}

	/**
	 * Kind 13 gives already-enqueued periodic specs a period count of 1 and stamps the current
	 * time on periodic specs never enqueued; every other kind marks never-enqueued rows with -1.
	 */
	public void migrate(FrameworkSQLiteDatabase database) {
		int kind = this.kind;
		int index = 0;
		switch (kind) {
			case 13:
				// Runs before the timestamp update; in the other order the newly stamped rows
				// would also match last_enqueue_time <> 0 and get period_count set.
				database.execSQL("UPDATE workspec SET period_count = 1 WHERE last_enqueue_time <> 0 AND interval_duration <> 0");
				ContentValues contentValues = new ContentValues(1);
				contentValues.put("last_enqueue_time", Long.valueOf(System.currentTimeMillis()));
				Object[] whereArgs = new Object[0];
				String whereClause = "last_enqueue_time = 0 AND interval_duration <> 0 ";
				// The values hold one key, so this branch is not taken here.
				if (contentValues.size() == 0) {
					Logger.fail("Empty values");
					return;
				}
				int size = contentValues.size();
				// One value and no where-arguments, so length is 1 and one parameter is bound.
				int length = whereArgs.length + size;
				Object[] bindArgs = new Object[length];
				StringBuilder sb = new StringBuilder();
				sb.append("UPDATE ");
				// The conflict entry for CONFLICT_FAIL adds an OR FAIL clause, giving UPDATE OR
				// FAIL WorkSpec SET last_enqueue_time=? WHERE ...
				sb.append(FrameworkSQLiteDatabase.CONFLICT_VALUES[SQLiteDatabase.CONFLICT_FAIL]);
				sb.append("WorkSpec SET ");
				Iterator it = contentValues.keySet().iterator();
				int column = 0;
				while (it.hasNext()) {
					String key = (String) it.next();
					sb.append(column > 0 ? "," : "");
					sb.append(key);
					bindArgs[column] = contentValues.get(key);
					sb.append("=?");
					column++;
				}
				// Where-arguments follow the values in binding order; none are present here.
				for (int i = size; i < length; i++) {
					bindArgs[i] = whereArgs[i - size];
				}
				if (!TextUtils.isEmpty(whereClause)) {
					sb.append(" WHERE ");
					sb.append(whereClause);
				}
				FrameworkSQLiteStatement statement = database.compileStatement(sb.toString());
				// Bind positions are 1-based
				while (index < length) {
					Object obj = bindArgs[index];
					// Incremented before binding, so array slot 0 binds to position 1.
					index++;
					if (obj == null) {
						statement.bindNull(index);
					} else if (obj instanceof byte[]) {
						statement.bindBlob(index, (byte[]) obj);
					} else if (obj instanceof Float) {
						// A Float is widened and bound as a double.
						statement.bindDouble(index, ((Float) obj).floatValue());
					} else if (obj instanceof Double) {
						statement.bindDouble(index, ((Double) obj).doubleValue());
					} else if (obj instanceof Long) {
						statement.bindLong(index, ((Long) obj).longValue());
					} else if (obj instanceof Integer) {
						statement.bindLong(index, ((Integer) obj).intValue());
					} else if (obj instanceof Short) {
						statement.bindLong(index, ((Short) obj).shortValue());
					} else if (obj instanceof Byte) {
						statement.bindLong(index, ((Byte) obj).byteValue());
					} else if (obj instanceof String) {
						statement.bindString(index, (String) obj);
					} else {
						if (!(obj instanceof Boolean)) {
							throw new IllegalArgumentException("Cannot bind " + obj + " at index " + index + " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String");
						}
						// A Boolean is stored as 1 or 0.
						statement.bindLong(index, ((Boolean) obj).booleanValue() ? 1L : 0L);
					}
				}
				statement.executeUpdateDelete();
				break;
			default:
				// Rows still at 0 become -1, so they no longer read as 0.
				database.execSQL("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0");
				break;
		}
	}

	/**
	 * Applies a dismiss or snooze command to a ringing reminder after checks in this order:
	 * profile, stored reminder, repeated command, expiry, occurrence and base revision, ringing
	 * state, then action. A failed check goes through settleAction, which returns the outcome and
	 * may record a receipt.
	 */
	public static Map handleAlarmAction(final Context context, JSONObject json) {
		try {
			context.getClass();
			ReminderStore store = new ReminderStore(context, 1);
			String profileId = json.getString("profileId");
			profileId.getClass();
			if (!store.isCurrentProfile(profileId, json.getLong("activationEpoch"))) {
				Logger.fail("Inactive account");
				return null;
			}
			String id = json.getString("id");
			id.getClass();
			JSONObject reminder = store.findReminder(id);
			if (reminder == null) {
				// An unknown id is reported without any stored change or receipt.
				return Collections.singletonMap("status", "not_active");
			}
			String commandId = json.getString("commandId");
			// A repeated command only reports the current state
			if (AppUtil.areEqual(reminder.optString("lastCommandId"),
				commandId)) {
				Map map = Collections.singletonMap("status",
					reminder.optString("nativeStatus"));
				map.getClass();
				return map;
			}
			// Expiry is inclusive: expiresAtEpochMs 1000 is already expired when the clock reads
			// 1000.
			if (System.currentTimeMillis() >= json.getLong("expiresAtEpochMs")) {
				return settleAction(json, reminder, commandId, store, id,
					"action_expired");
			}

			String occurrenceId = ReminderJson.computeOccurrenceId(reminder);
			// The occurrence id computed from the stored reminder must equal the command's, and
			// the stored server revision must equal actionBaseRevision, or the command is stale.
			if (!occurrenceId.equals(json.getString("occurrenceId")) || reminder.optLong(
				"serverRevision") != json.getLong("actionBaseRevision")) {
				return settleAction(json, reminder, commandId, store, id,
					"stale_occurrence");
			}
			// A reminder counts as ringing if the ringing service lists its id or its stored
			// status is snoozed.
			boolean notRinging = !AlarmRingingService.activeIds.contains(
				id) &&
				!AppUtil.areEqual(
					reminder.optString("nativeStatus"), "snoozed");
			if (notRinging) {
				// A fired reminder that is not ringing is marked failed and disabled; settleAction
				// saves this only if its revision check passes.
				if (AppUtil.areEqual(reminder.optString("nativeStatus"),
					"fired")) {
					reminder.put("nativeStatus", "failed")
						.put("enabled", false);
				}
				return settleAction(json, reminder, commandId, store, id,
					"not_active");
			}
			final String action = json.getString("action");
			if (AppUtil.areEqual(action, "dismiss") || AppUtil.areEqual(action,
				"snooze")) {
				if (AppUtil.areEqual(action, "snooze")
					&& json.getLong("snoozedUntilEpochMs") <= System.currentTimeMillis()) {
					return settleAction(json, reminder, commandId, store, id,
						"action_expired");
				}
				if (AppUtil.areEqual(action, "snooze")
					&& !canScheduleExactAlarms(context)) {
					return settleAction(json, reminder, commandId, store, id,
						"permission_required");
				}
				// Changes go to a copy, so reminder keeps its stored state for settleAction when
				// scheduling fails.
				JSONObject updated = new JSONObject(reminder.toString());
				updated.put("serverRevision", json.getLong("serverRevision"))
					.put("revision", Math.max(
						reminder.optLong("revision"), json.getLong("revision")))
					.put("lastCommandId", commandId);
				String status = AppUtil.areEqual(action, "dismiss") ?
					"dismissed" : "snoozed";
				// Only a snooze leaves the reminder enabled; a dismiss disables it.
				updated.put("enabled", AppUtil.areEqual(action, "snooze"));
				if(AppUtil.areEqual(action, "snooze")) {
					updated.put("atEpochMs", json.getLong("snoozedUntilEpochMs"));
				}
				if(AppUtil.areEqual(action, "snooze")) {
					// Status snoozed is set before scheduling so scheduleReminder, with fromSource
					// false, keeps snoozed when the alarm is set.
					updated.put("nativeStatus", status);
					Object scheduled;
					try {
						// Success requires scheduleReminder to return status scheduled; a thrown
						// error or another status counts as failure.
						scheduled = Result.constructor_impl(AppUtil.areEqual(scheduleReminder(context, updated, false, false).get("status"), "scheduled"));
					} catch (Throwable th) {
						scheduled = ResultUtil.fromError(th);
					}
					Boolean fallback = Boolean.FALSE;
					if(!(Boolean) (Result.isFailure_impl(scheduled) ? fallback : scheduled)) {
						// While the reminder still rings, its stored status is left as it was.
						if(!AlarmRingingService.activeIds.contains(id)) {
							reminder.put("nativeStatus", "failed").put("enabled", false);
						}
						return settleAction(json, reminder, commandId, store, id, "scheduling_failed");
					}
				} else {
					// A dismiss cancels any pending alarm for the id.
					cancelAlarm(context, id);
				}
				AlarmHelper.stopRinging(context, id);
				// Saves the updated copy and its receipt, or queues them in device-protected
				// storage before unlock.
				persistStatus(context, updated, status, null);
				return Maps.mapOf(new Pair("status", status),
					new Pair("id", id),
					new Pair("commandId", commandId));
			}
			Logger.fail("Unknown alarm action");
			return null;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Records a failed receipt with the outcome as reason and the reminder's actual state, and
	 * always returns the outcome, id and command id, even when nothing is recorded.
	 */
	public static final Map settleAction(JSONObject command, JSONObject reminder, String commandId, ReminderStore reminderStore, String id, String outcome) throws JSONException {
		// Only commands at least as new as the stored server revision are recorded
		if (command.getLong("serverRevision") >= reminder.optLong("serverRevision")) {
			reminder.put("serverRevision", command.getLong("serverRevision")).put("revision", Math.max(reminder.optLong("revision"), command.getLong("revision"))).put("lastCommandId", commandId);
			commandId.getClass();
			synchronized (reminderStore) {
				reminderStore.saveReminder(reminder);
				String nativeStatus = reminder.optString("nativeStatus");
				String actualState;
				if (nativeStatus != null) {
					// scheduled becomes scheduled_local, snoozed, fired, dismissed and cancelled
					// pass through, and any other value such as permission_required becomes
					// failed.
					switch (nativeStatus) {
						case "snoozed":
							actualState = reminder.optString("nativeStatus");
							break;
						case "scheduled":
							actualState = "scheduled_local";
							break;
						case "fired":
							actualState = reminder.optString("nativeStatus");
							break;
						case "dismissed":
							actualState = reminder.optString("nativeStatus");
							break;
						case "cancelled":
							actualState = reminder.optString("nativeStatus");
							break;
						default:
							actualState = "failed";
							break;
					}
				} else {
					actualState = "failed";
				}
				// The receipt status is always failed; outcome explains why and actual_state
				// reports the reminder's real state.
				JSONObject event = StringUtil.buildReceipt(reminder,
					reminder.optLong("revision"), "failed",
					outcome
				).put("command_id", commandId).put("actual_state", actualState);
				// A snoozed state also reports when the snooze ends.
				if (AppUtil.areEqual(actualState, "snoozed")) {
					event.put("snoozed_until_epoch_ms",
						reminder.optLong("atEpochMs"));
				}
				event.getClass();
				reminderStore.addReceipt(event);
			}
		}
		return Maps.mapOf(new Pair("status", outcome), new Pair("id", id), new Pair("commandId", commandId));
	}

	/**
	 * Sets an exact alarm for the reminder and returns id, revision and status: scheduled, missed,
	 * permission_required, or a kept stored status. fromSource marks an incoming source copy,
	 * which is saved as enabled and may keep the stored state; recordEvent adds a receipt for the
	 * final status.
	 */
	public static Map scheduleReminder(Context context, JSONObject json, boolean fromSource, boolean recordEvent) {
		try {
			context.getClass();
			json.getClass();
			String id = json.getString("id");

			long revision = json.getLong("revision");
			long atEpochMs = json.getLong("atEpochMs");
			// Ids must be 1 to 128 characters long.
			if (!(1 <= id.length() && id.length() < 129)) {
				Logger.fail("Invalid reminder identifier");
				return null;
			}
			// The reminder store is only available once the user has unlocked the device
			ReminderStore store = null;
			// Before unlock store stays null, so the profile and revision checks, saving and
			// receipts are skipped, but the alarm is still set.
			if (context.getSystemService(UserManager.class).isUserUnlocked()) {
				store = new ReminderStore(context, 1);
			}
			String snoozed = "snoozed";
			if (store != null) {
				String profileId = json.getString("profileId");
				profileId.getClass();
				if (!store.isCurrentProfile(profileId, json.getLong("activationEpoch"))) {
					Logger.fail("Inactive account");
					return null;
				}
				JSONObject reminder = store.findReminder(id);
				// A stored revision newer than the incoming one rejects the request; equal
				// revisions proceed.
				if (reminder != null && reminder.optLong("revision") > revision) {
					Logger.fail("Stale reminder revision");
					return null;
				}
				// The same occurrence is already known: keep its state instead of rescheduling
				if (fromSource && reminder != null
						&& (reminder.optLong("sourceAtEpochMs", reminder.optLong("atEpochMs")) == atEpochMs
							|| AppUtil.areEqual(reminder.optString("nativeStatus"), "snoozed")
								&& reminder.optLong("atEpochMs") == atEpochMs)
						&& (reminder.optLong("revision") == revision
							|| ArrayUtil.setOf(new String[]{"fired", "dismissed", "snoozed"}).contains(reminder.optString("nativeStatus")))) {
					String storedStatus = reminder.optString("nativeStatus", "scheduled");
					// A stored permission_required is not kept once exact alarms are allowed; the
					// request then falls through to a full reschedule.
					if (!(AppUtil.areEqual(storedStatus, "permission_required") && canScheduleExactAlarms(context))) {
						boolean revisionChanged = reminder.optLong("revision") != revision;
						boolean serverRevisionChanged = reminder.optLong("serverRevision") != json.optLong("serverRevision");
						// The stored reminder is changed in place to take the new revisions,
						// activation epoch and title.
						reminder.put("revision", revision).put("serverRevision", json.optLong("serverRevision")).put("activationEpoch", json.getLong("activationEpoch")).put("title", json.optString("title"));
						store.saveReminder(reminder);
						String status = storedStatus;
						if (revisionChanged) {
							if (reminder.optBoolean("enabled")) {
								if (reminder.optLong("atEpochMs") > System.currentTimeMillis()) {
									// The recursive call has fromSource and recordEvent false, so
									// it neither takes this branch nor adds its own receipt.
									Object obj = scheduleReminder(context, reminder, false, false).get("status");
									obj.getClass();
									String rescheduled = (String) obj;
									// A snoozed reminder that schedules again still reports
									// snoozed; any other result replaces the status.
									status = (!rescheduled.equals("scheduled") || !AppUtil.areEqual(storedStatus, "snoozed")) ? rescheduled
											: storedStatus;
								}
							}
						}
						// A receipt is added only when the server revision or the status changed.
						if (serverRevisionChanged || !AppUtil.areEqual(status, storedStatus)) {
							store.addReceiptFor(id, revision, status, null);
						}
						Pair[] entries = new Pair[3];
						entries[0] = new Pair("id", id);
						entries[1] = new Pair("revision", Long.valueOf(revision));
						entries[2] = new Pair("status", status);
						return Maps.mapOf(entries);
					}
				}
				if (fromSource && reminder != null) {
					// A new source copy replacing a known occurrence stops any ringing first.
					AlarmHelper.stopRinging(context, id);
				}
			}
			if (fromSource && store != null) {
				// Changes the caller's object: it is enabled and remembers the source time used by
				// later duplicate checks.
				JSONObject enabled = json.put("enabled", true).put("sourceAtEpochMs", atEpochMs);
				enabled.getClass();
				store.saveReminder(enabled);
			}
			// Any earlier alarm is cancelled first, because a past time sets no new alarm and the
			// old one must not fire.
			cancelAlarm(context, id);
			String status = "missed";
			// A time at or before now is reported as missed and no alarm is set.
			if (atEpochMs > System.currentTimeMillis()) {
				if (canScheduleExactAlarms(context)) {
					PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, buildAlarmIntent(context, id, revision), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					PendingIntent activity = PendingIntent.getActivity(context, 0, IntentFactory.createLaunchIntent(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					// setAlarmClock fires at the exact time; the activity intent is the one
					// offered for showing or editing the alarm.
					context.getSystemService(AlarmManager.class).setAlarmClock(new AlarmManager.AlarmClockInfo(atEpochMs, activity), broadcast);
					status = "scheduled";
				} else {
					status = "permission_required";
				}
			}
			if (store != null) {
				// A rescheduled snooze keeps its snoozed state
				JSONObject withStatus = json.put("nativeStatus", fromSource || !AppUtil.areEqual(json.optString("nativeStatus"), "snoozed") || !status.equals("scheduled") ? status : snoozed);
				withStatus.getClass();
				store.saveReminder(withStatus);
			}
			if (recordEvent && store != null) {
				store.addReceiptFor(id, revision, status, null);
			}
			Pair[] entries = new Pair[3];
			entries[0] = new Pair("id", id);
			entries[1] = new Pair("revision", Long.valueOf(revision));
			entries[2] = new Pair("status", status);
			return Maps.mapOf(entries);
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Bit 4 of flags selects fromSource, and a receipt is always recorded; flags 5 gives
	 * fromSource true, flags 2 gives false.
	 */
	public static Map scheduleReminderDefault(Context context, JSONObject json, int flags) {
		return scheduleReminder(context, json, (flags & 4) != 0, true);
	}

	/**
	 * After unlock the store is read; before unlock the first entry with the id in the
	 * device-protected list is returned. A missing entry or unparsable list gives null.
	 */
	public static JSONObject loadReminder(Context context, String id) {
		if (context.getSystemService(UserManager.class).isUserUnlocked()) {
			return new ReminderStore(context, 1).findReminder(id);
		}
		SharedPreferences prefs = context.createDeviceProtectedStorageContext()
			.getSharedPreferences("taskup_boot", Context.MODE_PRIVATE);
		Object result;
		try {
			Object match = null;
			Iterator it = ReminderJson.toList(new JSONArray(prefs.getString("reminders", "[]"))).iterator();
			while (true) {
				if (!it.hasNext()) {
					break;
				}
				Object next = it.next();
				if (AppUtil.areEqual(((JSONObject) next).optString("id"), id)) {
					match = next;
					break;
				}
			}
			result = Result.constructor_impl((JSONObject) match);
		} catch (Throwable ex) {
			result = ResultUtil.fromError(ex);
		}
		return (JSONObject) (!Result.isFailure_impl(result) ? result : null);
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at call sites, so callers need no throws clause; the
		// return type lets them write throw sneakyThrow(ex) so the compiler sees the branch end.
		throw (T) thrown;
	}
}
