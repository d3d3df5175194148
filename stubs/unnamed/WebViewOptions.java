// Stand-in for url_launcher's WebViewOptions: headers and the web view's settings.
package unnamed;

import java.util.Map;

public final class WebViewOptions {
    public final Map headers;
    public final boolean enableJavaScript;
    public final boolean enableDomStorage;

    public WebViewOptions(Map headers, boolean enableJavaScript, boolean enableDomStorage) {
        this.headers = headers;
        this.enableJavaScript = enableJavaScript;
        this.enableDomStorage = enableDomStorage;
    }
}
