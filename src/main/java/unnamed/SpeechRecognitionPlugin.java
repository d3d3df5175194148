/*
 * Bridges the Flutter engine to Android services. On engine attach it opens an event channel and a
 * method channel whose handlers are given this plugin. On activity attach it registers for
 * permission and activity results. Dictation runs through an on-device SpeechRecognizer once the
 * microphone permission is granted, and pending MethodResult replies wait in fields until
 * answered. releasePending is the shared teardown for all three detach paths, and collectStatus
 * and parseIntent turn device capabilities and launch intents into maps for the Dart side.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.speech.SpeechRecognizer;

import com.cyvivia.taskup.NotificationCapture;

import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

import kotlin.Pair;

public final class SpeechRecognitionPlugin implements FlutterPlugin, ActivityAware, RequestPermissionsResultListener {
   /**
    * Request codes that route a permission result either to the dictation reply or to the
    * notification-access reply.
    */
   static final int RC_RECOGNIZE = 7101;
   static final int RC_NOTIFICATION_ACCESS = 7102;
   public Context context;
   public ReminderStore eventChannel;
   public MethodChannel methodChannel;
   public Subscription eventSubscription;
   public ActivityBinding activity;
   public ActivityPluginBinding pluginBinding;
   public boolean attached;
   public SpeechRecognizer speechRecognizer;
   /**
    * Pending dictation reply; every path here that answers it also sets it to null, so no later
    * path can answer it a second time.
    */
   public MethodResult voiceResult;
   /**
    * Pending notification-access reply, answered with the grant flag, or with false on teardown.
    */
   public MethodResult notificationAccessResult;
   public Intent intent;

   @Override
   public void onAttachedToEngine(FlutterPluginBinding binding) {
      context = binding.applicationContext;
      eventChannel = new ReminderStore(binding.binaryMessenger, "taskup/events");
      eventChannel.setListener(new StreamHandler(13, this));
      methodChannel = new MethodChannel(binding.binaryMessenger, "taskup/platform");
      methodChannel.setMethodCallHandler(new ReminderChannelHandler(2, this));
   }

   @Override
   public void onDetachedFromEngine(FlutterPluginBinding binding) {
      // Shared teardown runs first, then eventSubscription is nulled so a repeated detach passes
      // null to EventBus.unsubscribe, and the channel handlers are cleared.
      releasePending();
      EventBus.unsubscribe(eventSubscription);
      eventSubscription = null;
      if (methodChannel != null) {
         methodChannel.setMethodCallHandler(null);
      }
      if (eventChannel != null) {
         eventChannel.setListener(null);
      }
   }

   @Override
   public void onAttachedToActivity(ActivityPluginBinding binding) {
      // Assumes the binding is an ActivityBindingImpl and reaches its activity and listener sets
      // through that cast; adding to a HashSet ignores duplicates, so attaching twice still
      // registers this listener once.
      ActivityBindingImpl bindingImpl = (ActivityBindingImpl) binding;
      activity = (ActivityBinding) bindingImpl.activity;
      pluginBinding = binding;
      intent = activity.getIntent();
      attached = false;
      ((HashSet) bindingImpl.permissionListeners).add(this);
      ((HashSet) bindingImpl.resultListeners).add(this);
   }

   @Override
   public void onDetachedFromActivityForConfigChanges() {
      releasePending();
   }

   @Override
   public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
      // Repeats the full attach; releasePending already removed the listeners on the config-change
      // detach, so they are added again here.
      onAttachedToActivity(binding);
   }

   @Override
   public void onDetachedFromActivity() {
      releasePending();
   }

   @Override
   public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Counts as granted only when at least one result exists and the first is granted. An empty
      // array, as from a cancelled dialog, counts as denied.
      boolean granted = grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      // A grant hands off to recognition, which leaves voiceResult pending; a denial answers it
      // with an error at once.
      if (requestCode == RC_RECOGNIZE) {
         if (granted) {
            startOnDeviceRecognition();
         } else {
            if (voiceResult != null) {
               voiceResult.error("permission_denied", "يلزم إذن الميكروفون عند استخدام الصوت", null);
            }
            voiceResult = null;
         }
      }
      // The notification-access reply gets the same granted flag as a plain success value.
      if (requestCode == RC_NOTIFICATION_ACCESS) {
         if (notificationAccessResult != null) {
            notificationAccessResult.success(granted);
         }
         notificationAccessResult = null;
      }
      // Claims only the two codes this class asked for, so other listeners still receive any other
      // code.
      return requestCode == RC_RECOGNIZE || requestCode == RC_NOTIFICATION_ACCESS;
   }

   public void startOnDeviceRecognition() {
      // On-device recognition needs API 31; the || short-circuits, so
      // isOnDeviceRecognitionAvailable is never called on older releases, where it does not exist.
      if (Build.VERSION.SDK_INT < 31 || !SpeechRecognizer.isOnDeviceRecognitionAvailable(context)) {
         if (voiceResult != null) {
            voiceResult.error("unavailable", "الإملاء المحلي غير متاح على هذا الجهاز", null);
         }
         voiceResult = null;
         return;
      }
      // Destroys any earlier recognizer so that at most one is listening; the new one is stored
      // only after startListening has been called.
      if (speechRecognizer != null) {
         speechRecognizer.destroy();
      }
      SpeechRecognizer recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(context);
      recognizer.setRecognitionListener(new SpeechListener(this));
      // Asks for free-form dictation in the ar-YE locale, returning only the single best result.
      recognizer.startListening(new Intent("android.speech.action.RECOGNIZE_SPEECH")
            .putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
            .putExtra("android.speech.extra.LANGUAGE", "ar-YE")
            .putExtra("android.speech.extra.MAX_RESULTS", 1));
      speechRecognizer = recognizer;
   }

   public Map collectStatus() {
      NotificationManager notifications = context.getSystemService(NotificationManager.class);
      // Below API 31 exact alarms need no special grant, so the flag is true without asking
      // AlarmManager.
      boolean exactAlarm = Build.VERSION.SDK_INT < 31 || context.getSystemService(AlarmManager.class).canScheduleExactAlarms();
      boolean allowed = notifications.areNotificationsEnabled();
      boolean notificationAccess = notifications.isNotificationListenerAccessGranted(new ComponentName(context, NotificationCapture.class));
      // Uses the same API 31 gate as startOnDeviceRecognition, so this flag tells whether
      // dictation can start at all.
      boolean offline = Build.VERSION.SDK_INT >= 31 && SpeechRecognizer.isOnDeviceRecognitionAvailable(context);
      // widget is always true, and timeZoneId is the ID string of the device's default zone.
      return Maps.mapOf(
            new Pair("exactAlarm", exactAlarm),
            new Pair("notifications", allowed),
            new Pair("notificationAccess", notificationAccess),
            new Pair("speechRecognition", offline),
            new Pair("widget", true),
            new Pair("timeZoneId", TimeZone.getDefault().getID()));
   }

   /**
    * Teardown that can run any number of times: each step checks for null and then clears its
    * field, so a second call does nothing more.
    */
   public void releasePending() {
      if (pluginBinding != null) {
         ((HashSet) ((ActivityBindingImpl) pluginBinding).permissionListeners).remove(this);
      }
      if (pluginBinding != null) {
         ((HashSet) ((ActivityBindingImpl) pluginBinding).resultListeners).remove(this);
      }
      pluginBinding = null;
      activity = null;
      if (speechRecognizer != null) {
         speechRecognizer.destroy();
      }
      speechRecognizer = null;
      // A pending dictation fails with code cancelled, while a pending access request completes
      // successfully with false, so Dart sees a denial, not an error.
      if (voiceResult != null) {
         voiceResult.error("cancelled", "أُلغي التسجيل", null);
      }
      voiceResult = null;
      if (notificationAccessResult != null) {
         notificationAccessResult.success(false);
      }
      notificationAccessResult = null;
   }

   public static Map parseIntent(Intent intent) {
      if (AppUtil.areEqual(intent.getAction(), "android.intent.action.SEND")) {
         // A SEND without text still yields a share map whose text is null; text that is present
         // passes through Strings.truncate with a 4000 limit.
         String text = intent.getStringExtra("android.intent.extra.TEXT");
         return Maps.mapOf(new Pair("type", "share"), new Pair("action", "share_text"),
               new Pair("text", text != null ? Strings.truncate(text, 4000) : null));
      }
      if (AppUtil.areEqual(intent.getData() == null ? null : intent.getData().getScheme(), "taskup")
            && AppUtil.areEqual(intent.getData() == null ? null : intent.getData().getHost(), "task")) {
         return Maps.mapOf(new Pair("action", "open_task"),
               new Pair("taskId", intent.getData() == null || intent.getData().getPathSegments() == null ? null : CollectionUtil.last(intent.getData().getPathSegments())));
      }
      // Without data, a route extra equal to add selects add_task, and any other or missing route
      // gives open.
      return (intent.getData() != null ? Maps.mapOf(new Pair("type", "link"),
               new Pair("url", Strings.truncate(String.valueOf(intent.getData()), 4000)))
            : Maps.mapOf(new Pair("type", "open"),
                  new Pair("action", AppUtil.areEqual(intent.getStringExtra("route"), "add") ? "add_task" : "open")));
   }
}
