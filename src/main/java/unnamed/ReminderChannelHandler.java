/*
 * Routes method-channel calls from the UI side into reminder storage, notification-source choice,
 * permission and settings screens, speech capture and widget updates, and it also turns replies on
 * a key-event or named channel into callback results. onMethodCall copies the call's arguments
 * into a string-keyed map, opens a ReminderStore, switches on the method name and answers through
 * the given result, while any exception becomes an "invalid_request" error. onResult branches on
 * kind: kind 1 unpacks a "handled" flag for a key-event callback held by an inner handler, and
 * other kinds map a list reply, or its absence, to a Result for callback.
 */
package unnamed;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReminderChannelHandler implements MethodCallHandler, ResultCallback {

    // 1: reply to a key event; 3 and others: reply on a named channel.
    public final int kind;
    /**
     * Its meaning depends on the role: the plugin when handling method calls, an inner handler
     * whose own target is the key-event callback for kind 1, and the channel name for other kinds.
     */
    public final Object target;
    // Kind 3: the caller's callback, which receives the reply as a Result.
    public final ReplyCallback callback;

    /**
     * Sets up the named-channel reply role: kind 3, the channel name as target, and the callback
     * that onResult reports to.
     */
    public ReminderChannelHandler(ReplyCallback api, String channelName) {
        this.kind = 3;
        this.target = channelName;
        this.callback = api;
    }

    /**
     * Each branch replies once and returns; a failure anywhere is caught at the end, so the caller
     * always gets a success, an error or notImplemented.
     */
    @Override
    public void onMethodCall(MethodCallMessage call, MethodResult result) {
        try {
            // If target is not the plugin, the ClassCastException is caught below and reported as
            // an invalid_request error.
            SpeechRecognitionPlugin plugin = (SpeechRecognitionPlugin) this.target;
            Map<String, Object> input = new LinkedHashMap<>();
            Object raw = call.arguments;
            // Null or non-map arguments leave input empty; keys go through String.valueOf, so a
            // null key is stored as "null".
            Map<?, ?> map = raw instanceof Map ? (Map<?, ?>) raw : null;
            if (map != null) {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    input.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
            // A new store is opened for every call rather than kept on the handler.
            ReminderStore store = new ReminderStore(plugin.context, 1);
            String method = call.method;
            switch (method) {
                case "scheduleReminder": {
            result.success(ReminderBridge.scheduleReminderDefault(plugin.context, new JSONObject(input), 12));
            return;
                }
                case "cancelReminder": {
            result.success(ReminderBridge.cancelReminderFromJson(plugin.context, new JSONObject(input)));
            return;
                }
                case "respondToReminder": {
            result.success(ReminderBridge.handleAlarmAction(plugin.context, new JSONObject(input)));
            return;
                }
                case "activateProfile": {
            // The activity check runs before any argument is read, so nothing is changed in the
            // store without a visible activity.
            if (plugin.activity == null) throw new IllegalArgumentException("This action requires a visible activity");
            Object profileId = input.get("profileId");
            Object activationEpoch = input.get("activationEpoch");
            Object transferIds = input.get("transferReminderIds");
            // A missing or non-list transferReminderIds gives an empty set; non-string items are
            // dropped and repeated ids collapse into one entry.
            Set<String> transfer = Collections.<String>emptySet();
            if (transferIds instanceof List<?>) {
                ArrayList<String> parsed = new ArrayList<>();
                for (Object item : (List<?>) transferIds) {
                    if (item instanceof String string) parsed.add(string);
                }
                transfer = CollectionUtil.toSet(parsed);
            }
            // A missing profileId is passed on as null, while a missing activationEpoch throws on
            // longValue and ends as an invalid_request error.
            store.activateProfile((String) profileId, ((Number) activationEpoch).longValue(), transfer);
            result.success(null);
            return;
                }
                case "getReminderSnapshot": {
            ArrayList<Map<String, Object>> snapshot = new ArrayList<>();
            // Each stored reminder is cast to JSONObject, so any other element type ends the call
            // with an error.
            for (Object reminder : store.getReminders()) snapshot.add(ReminderJson.toMap((JSONObject) reminder));
            result.success(snapshot);
            return;
                }
                case "getReminderReceipts": {
            ArrayList<Map<String, Object>> rows = new ArrayList<>();
            for (JSONObject receipt : ReminderJson.toList(store.readArray("receipts"))) rows.add(ReminderJson.toMap(receipt));
            result.success(rows);
            return;
                }
                case "acknowledgeReminderReceipts": {
            Object rawIds = input.get("ids");
            Set<String> ids = Collections.<String>emptySet();
            if (rawIds instanceof List<?>) {
                ArrayList<String> parsed = new ArrayList<>();
                for (Object item : (List<?>) rawIds) if (item instanceof String string) parsed.add(string);
                ids = CollectionUtil.toSet(parsed);
            }
            store.removeReceipts(ids);
            result.success(null);
            return;
                }
                case "getNotificationSources": {
            Set<String> selected = store.getNotificationSources();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager packageManager = plugin.context.getPackageManager();
            List<ResolveInfo> resolved = packageManager.queryIntentActivities(launcher, 0);
            // An app with several launcher activities appears several times in resolved; only its
            // first entry is kept, so each package is listed once.
            ArrayList<ApplicationInfo> unique = new ArrayList<>();
            HashSet<String> seen = new HashSet<>();
            for (ResolveInfo info : resolved) {
                ApplicationInfo app = info.activityInfo.applicationInfo;
                if (seen.add(app.packageName)) unique.add(app);
            }
            ArrayList<Map<String, Object>> items = new ArrayList<>();
            for (ApplicationInfo app : unique) {
                // The host app itself is never offered as a notification source.
                if (Objects.equals(app.packageName, plugin.context.getPackageName())) continue;
                // Both key spellings carry the same values, so a reader using either name sees the
                // same entry.
                items.add(Maps.mapOf(new Pair("package", app.packageName), new Pair("packageName", app.packageName), new Pair("name", packageManager.getApplicationLabel(app).toString()), new Pair("label", packageManager.getApplicationLabel(app).toString()), new Pair("selected", selected.contains(app.packageName)), new Pair("enabled", selected.contains(app.packageName))));
            }
            result.success(items);
            return;
                }
                case "setNotificationSources": {
            if (plugin.activity == null) throw new IllegalArgumentException("This action requires a visible activity");
            Object packages = input.get("packages");
            Set<String> sources = Collections.<String>emptySet();
            if (packages instanceof List<?>) {
                ArrayList<String> parsed = new ArrayList<>();
                for (Object item : (List<?>) packages) if (item instanceof String string) parsed.add(string);
                sources = CollectionUtil.toSet(parsed);
            }
            store.setNotificationSources(sources);
            result.success(null);
            return;
                }
                case "getNotificationInbox": {
            ArrayList<Map<String, Object>> entries = new ArrayList<>();
            for (Object entry : store.getNotificationInbox()) entries.add(ReminderJson.toMap((JSONObject) entry));
            result.success(entries);
            return;
                }
                case "deleteNotificationCandidate": {
            store.removeNotification((String) input.get("id"));
            result.success(null);
            return;
                }
                case "getCapabilities": {
            result.success(plugin.collectStatus());
            return;
                }
                case "requestNotifications": {
            // Below API 33 notifications need no runtime permission, so the answer is true at
            // once, as it is when the permission is already granted.
            if (Build.VERSION.SDK_INT < 33 || plugin.context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) { result.success(true); return; }
            if (plugin.activity == null) throw new IllegalArgumentException("This action requires a visible activity");
            // The result is not answered here; it is kept on the plugin, and the request is made
            // with RC_NOTIFICATION_ACCESS.
            plugin.notificationAccessResult = result;
            plugin.activity.requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, SpeechRecognitionPlugin.RC_NOTIFICATION_ACCESS);
            return;
                }
                case "openNotificationAccess": {
            Intent settings = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            if (plugin.activity == null) throw new IllegalArgumentException("This action requires a visible activity");
            plugin.activity.startActivity(settings);
            result.success(null);
            return;
                }
                case "startSpeechRecognition": {
            // Only one recognition runs at a time: a second call while voiceResult is held gets a
            // "busy" error.
            if (plugin.voiceResult != null) { result.error("busy", "التسجيل جارٍ بالفعل", null); return; }
            plugin.voiceResult = result;
            // When there is no activity to ask from, voiceResult is cleared before throwing, so
            // later calls are not turned away as busy.
            if (plugin.context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) { String[] permission = { Manifest.permission.RECORD_AUDIO }; if (plugin.activity == null) { plugin.voiceResult = null; throw new IllegalArgumentException("This action requires a visible activity"); } plugin.activity.requestPermissions(permission, SpeechRecognitionPlugin.RC_RECOGNIZE); } else plugin.startOnDeviceRecognition();
            return;
                }
                case "requestExactAlarm": {
            // From API 31 exact alarms can be refused, and in that case the system settings screen
            // for this package is opened.
            if (Build.VERSION.SDK_INT >= 31 && !plugin.context.getSystemService(AlarmManager.class).canScheduleExactAlarms()) {
                Uri uri = Uri.parse("package:" + plugin.context.getPackageName());
                Intent settings = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri);
                if (plugin.activity == null) throw new IllegalArgumentException("This action requires a visible activity");
                plugin.activity.startActivity(settings);
            }
            // The value reports the permission at the moment of return, before the user acts on
            // any settings screen opened above.
            result.success(Build.VERSION.SDK_INT < 31 || plugin.context.getSystemService(AlarmManager.class).canScheduleExactAlarms());
            return;
                }
                case "updateWidget": {
            String profileId = (String) input.get("profileId");
            long activationEpoch = ((Number) input.get("activationEpoch")).longValue();
            // Updates from a profile or activation epoch that is no longer current are rejected
            // with "Inactive account".
            if (!store.isCurrentProfile(profileId, activationEpoch)) throw new IllegalArgumentException("Inactive account");
            // A missing or non-list tasks value is stored as "[]".
            String rawTasks = new JSONArray(input.get("tasks") instanceof List<?> ? (List<?>) input.get("tasks") : Collections.emptyList()).toString();
            ((SharedPreferences) store.secondary).edit().putString("widget_tasks", rawTasks).commit();
            AppUtil.updateWidgets(plugin.context);
            result.success(null);
            return;
                }
                case "getPendingAction": {
            // The pending action is handed out only once.
            result.success(plugin.attached ? null : SpeechRecognitionPlugin.parseIntent(plugin.intent));
            plugin.attached = true;
            return;
                }
                case "getInitialInput": {
            // Unlike getPendingAction, this has no once-only flag and parses the same intent on
            // every call.
            result.success(SpeechRecognitionPlugin.parseIntent(plugin.intent));
            return;
                }
                default: {
            result.notImplemented();
            return;
                }
            }
        } catch (Exception error) {
            // An exception without a message gets a fixed fallback text instead of a null message.
            result.error("invalid_request", error.getMessage() != null ? error.getMessage() : "تعذر تنفيذ الطلب", null);
        }
    }

    /**
     * Kind 1 handles key-event replies; every other kind is treated as a named-channel reply for
     * callback.
     */
    @Override
    public void onResult(Object response) {
        int kind = this.kind;
        boolean handled = false;
        Object target = this.target;
        switch (kind) {
            // A null response, or one whose "handled" cannot be read, leaves handled false, and
            // the key-event callback is still called.
            case 1: {
                ReminderChannelHandler inner = (ReminderChannelHandler) target;
                if (response != null) {
                    try {
                        handled = ((JSONObject) response).getBoolean("handled");
                    } catch (JSONException error) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: " + error);
                    }
                }
                ((KeyEventCallback) inner.target).onHandled(handled);
                return;
            }
            default: {
                String channelName = (String) target;
                // A list with more than one element is read as code, message and details and
                // reported as a Failure; a shorter list means success with Unit.
                if (response instanceof List) {
                    List<?> list = (List<?>) response;
                    if (list.size() > 1) {
                        String code = (String) list.get(0);
                        String message = (String) list.get(1);
                        String details = (String) list.get(2);
                        ChannelError error = new ChannelError(code, message, details);
                        callback.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(error))));
                    } else {
                        callback.invoke(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    // A non-list reply, null included, is reported as a "channel-error" failure
                    // naming the channel.
                    String message = "Unable to establish connection on channel: '" + channelName + "'.";
                    ChannelError error = new ChannelError("channel-error", message, "");
                    callback.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(error))));
                }
                return;
            }
        }
    }

    /**
     * Used for the method-call role and for kind 1; callback stays null in this case.
     */
    public ReminderChannelHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.callback = null;
    }
}
