package com.cyvivia.taskup;

import android.app.Notification;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.Result;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtil;
import unnamed.CollectionUtil;
import unnamed.EventBus;
import unnamed.ReminderStore;
import unnamed.ResultUtil;
import unnamed.Strings;

/**
 * Copies notifications from the user's chosen source apps into the app's notification inbox.
 */
public final class NotificationCapture extends NotificationListenerService {
    @Override
    public final void onListenerConnected() {
        // The store is touched only after the user has unlocked; the returned inbox is not used.
        if (getSystemService(UserManager.class).isUserUnlocked()) {
            new ReminderStore(this, 1).getNotificationInbox();
        }
    }
    
    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        try {
            sbn.getClass();
            if (!getSystemService(UserManager.class).isUserUnlocked()) return;
            if (AppUtil.areEqual(sbn.getPackageName(), getPackageName())) return;
            ReminderStore store = new ReminderStore(this, 1);
            // Skips apps that are not sources, group summaries and ongoing notifications.
            if (!store.getNotificationSources().contains(sbn.getPackageName()) || (sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0 || sbn.isOngoing()) return;
            // Profile and epoch are read up front and rechecked before writing, so a capture that
            // spans a profile change is dropped.
            String profile = store.getProfile();
            long epoch = ((SharedPreferences) store.secondary).getLong("epoch", 0L);
            Bundle extras = sbn.getNotification().extras;
            Object titleValue = extras.getCharSequence("android.title");
            String titleStr = titleValue != null ? titleValue.toString() : null;
            // The title is cut to 200 characters and the text to 2000. bigText is preferred over
            // text, and empty text stops the capture.
            String title = titleStr != null ? Strings.truncate(titleStr, 200) : "";
            Object textValue = extras.getCharSequence("android.bigText");
            if (textValue == null) textValue = extras.getCharSequence("android.text");
            String textStr = textValue != null ? textValue.toString() : null;
            String text = textStr != null ? Strings.truncate(textStr, 2000) : "";
            if (Strings.isBlank(text)) return;
            // Notifications that look like verification codes are never stored. The
            // case-insensitive match covers title and text together.
            Pattern sensitive = Pattern.compile("(?i)(verification|one.time|otp|رمز.?التحقق|رمز.?التأكيد|كود.?الدخول)");
            sensitive.getClass();
            if (sensitive.matcher(new StringBuilder(title).append(" ").append(text).toString()).find()) return;
            // The id is the SHA-256 of key, title and text as 64 lowercase hex characters. A
            // repost with identical content is skipped, while changed content gets a new id.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            StringBuilder hashInput = new StringBuilder();
            hashInput.append(sbn.getKey());
            hashInput.append("\n");
            hashInput.append(title);
            hashInput.append("\n");
            hashInput.append(text);
            byte[] digestBytes = digest.digest(hashInput.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hexBuilder = new StringBuilder();
            for (byte b : digestBytes) {
                // Each byte becomes two hex digits, e.g. byte -1 gives "ff".
                hexBuilder.append(String.format("%02x", b));
            }
            String id = hexBuilder.toString();
            ArrayList existing = store.getNotificationInbox();
            if (!existing.isEmpty()) {
                for (Object item : existing) {
                    JSONObject obj = (JSONObject) item;
                    String itemId = obj.optString("id");
                    if (AppUtil.areEqual(itemId, id)) return;
                }
            }
            Object appNameResult;
            try {
                PackageManager pm = getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(sbn.getPackageName(), 0);
                appNameResult = Result.constructor_impl(pm.getApplicationLabel(appInfo).toString());
            } catch (Throwable t) {
                appNameResult = ResultUtil.fromError(t);
            }
            // Falls back to the package name if the label lookup fails.
            String appName = Result.isFailure_impl(appNameResult) ? sbn.getPackageName() : (String) appNameResult;
            // ISO-8601 in UTC, e.g. "2024-01-01T00:00:00Z" style.
            String postedAt = Instant.ofEpochMilli(sbn.getPostTime()).toString();
            JSONObject capture = new JSONObject();
            capture = capture.put("id", id);
            capture = capture.put("sourceKey", sbn.getKey());
            capture = capture.put("package", sbn.getPackageName());
            capture = capture.put("appName", appName);
            capture = capture.put("title", title);
            capture = capture.put("text", text);
            capture = capture.put("postedAt", postedAt);
            capture = capture.put("receivedAt", System.currentTimeMillis());
            capture.getClass();
            JSONObject captured = capture;
            synchronized (store) {
                if (!store.isCurrentProfile(profile, epoch) || !store.getNotificationSources().contains(captured.optString("package"))) return;
                Iterable currentInbox = store.getNotificationInbox();
                ArrayList filteredInbox = new ArrayList();
                for (Object item : currentInbox) {
                    JSONObject obj = (JSONObject) item;
                    String itemSourceKey = obj.optString("sourceKey");
                    // An earlier entry with the same sourceKey is replaced, so an updated
                    // notification appears once.
                    if (!AppUtil.areEqual(itemSourceKey, captured.optString("sourceKey"))) {
                        filteredInbox.add(item);
                    }
                }
                // Keeping the last 199 plus the new entry caps the inbox at 200, dropping the
                // oldest.
                List lastItems = CollectionUtil.takeLast(filteredInbox, 199);
                ArrayList newInbox = CollectionUtil.plus(lastItems, captured);
                SharedPreferences prefs = (SharedPreferences) store.secondary;
                // commit() writes synchronously, so the inbox is saved before the event is
                // published.
                prefs.edit().putString("notification_inbox", new JSONArray(newInbox).toString()).commit();
                Map singletonMap = Collections.singletonMap("type", "notification_candidate");
                singletonMap.getClass();
                EventBus.emit(singletonMap);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Passes checked exceptions (e.g. JSONException) through without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
