// Stand-in for url_launcher's Android plug-in: takes its channel's calls to ReminderStore's URL launcher role (the context in primary, the attached activity in tertiary).
package unnamed;

import java.util.Map;

public final class UrlLauncherPlugin implements FlutterPlugin, ActivityAware, MethodCallHandler {
    public MethodChannel channel;
    public ReminderStore launcher;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        launcher = new ReminderStore(binding.applicationContext, null, null, 14, false);
        channel = new MethodChannel(binding.binaryMessenger, "plugins.flutter.io/url_launcher_android");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        launcher.tertiary = ((ActivityBindingImpl) binding).activity;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        launcher.tertiary = null;
    }

    @Override
    public void onMethodCall(MethodCallMessage call, MethodResult result) {
        Map arguments = (Map) call.arguments;
        switch (call.method) {
            case "supportsCustomTabs":
                result.success(launcher.supportsCustomTabs());
                return;
            case "openUrlInApp":
                try {
                    result.success(launcher.openUrl((String) arguments.get("url"), Boolean.TRUE.equals(arguments.get("allowCustomTab")),
                            new WebViewOptions((Map) arguments.get("headers"), Boolean.TRUE.equals(arguments.get("enableJavaScript")),
                            Boolean.TRUE.equals(arguments.get("enableDomStorage"))),
                            new BrowserOptions(Boolean.TRUE.equals(arguments.get("showTitle")))));
                } catch (NoActivityException e) {
                    result.error("NO_ACTIVITY", e.getMessage(), null);
                }
                return;
            // Every other method answers not implemented here, unlike url_launcher, which also
            // checks and launches URLs and closes the in-app web view.
            default:
                result.notImplemented();
        }
    }
}
