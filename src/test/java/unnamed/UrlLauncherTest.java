/*
 * Sends url launcher method calls over the activity's messenger and checks which activity each
 * open starts. A request whose headers a Custom Tab can carry opens a view intent with Custom Tabs
 * extras. Other headers, or no activity able to take that intent, fall back to the plugin's
 * WebView activity, with the settings and headers passed as extras. Detaching the plugin from its
 * activity makes opens fail with NO_ACTIVITY. Custom Tabs support is reported only when the
 * default browser's package offers the Custom Tabs service.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cyvivia.taskup.MainActivity;

import io.flutter.plugins.urllauncher.WebViewActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UrlLauncherTest {
    private static final String URL = "https://example.com/a";
    private final ActivityBinding activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    // Decodes after the call returns: an error reply decoded inside it would throw into the handler.
    private Object call(String method, Map arguments) {
        ArrayList<ByteBuffer> replies = new ArrayList<>();
        activity.messenger.peer.send("plugins.flutter.io/url_launcher_android",
                DefaultChannelCodec.INSTANCE.encodeMethodCall(new MethodCallMessage(arguments, method)), replies::add);
        // This decodes only the first reply, so it assumes the launcher answers before send
        // returns. Error replies throw EnvelopeException here, in the test.
        return DefaultChannelCodec.INSTANCE.decodeEnvelope(replies.get(0));
    }

    private Object open(Map headers) {
        // The settings are fixed, so between tests only the headers decide which path is taken.
        return call("openUrlInApp", Map.of("url", URL, "allowCustomTab", true, "enableJavaScript", true,
                "enableDomStorage", false, "headers", headers, "showTitle", true));
    }

    @Test
    public void allowedHeadersOpenACustomTab() {
        // Accept is a header the Custom Tab can carry. It arrives in the browser headers bundle of
        // the view intent.
        assertEquals(true, open(Map.of("Accept", "text/html")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(URL), intent.getData());
        // With showTitle true, the title visibility extra is 1.
        assertEquals(1, intent.getIntExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0));
        assertTrue(intent.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals("text/html", intent.getBundleExtra("com.android.browser.headers").getString("Accept"));
    }

    @Test
    public void otherHeadersOrNoBrowserOpenTheWebView() {
        // An Authorization header sends the open to the WebView activity instead of a Custom Tab.
        assertEquals(true, open(Map.of("Authorization", "Bearer t")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(true, intent.getBooleanExtra("enableJavaScript", false));
        assertEquals("Bearer t", intent.getBundleExtra("com.android.browser.headers").getString("Authorization"));
        // Building the WebView activity from the started intent shows that it loads the URL passed
        // in the extras.
        WebViewActivity webView = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(URL, shadowOf(webView.webView).getLastLoadedUrl());
        // No activity takes the Custom Tabs intent.
        shadowOf((Application) activity.getApplicationContext()).checkActivities(true);
        assertEquals(true, open(Map.of()));
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnActivityNothingOpens() {
        // Only the url launcher plugin is detached, leaving the other plugins attached to the
        // activity.
        for (FlutterPlugin plugin : activity.plugins) {
            if (plugin instanceof UrlLauncherPlugin) {
                ((UrlLauncherPlugin) plugin).onDetachedFromActivity();
            }
        }
        assertEquals("NO_ACTIVITY", assertThrows(EnvelopeException.class, () -> open(Map.of())).code);
    }

    @Test
    public void customTabsNeedTheDefaultBrowsersService() throws Exception {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        // Makes the org.browser package resolve plain http view intents, so it counts as the
        // default browser. With no Custom Tabs service declared, support is false.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        assertEquals(false, call("supportsCustomTabs", null));
        ComponentName service = new ComponentName("org.browser", "org.browser.TabsService");
        packages.addServiceIfNotPresent(service);
        // Once that package declares a service with the Custom Tabs action, support becomes true.
        packages.addIntentFilterForService(service, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        assertEquals(true, call("supportsCustomTabs", null));
    }
}
