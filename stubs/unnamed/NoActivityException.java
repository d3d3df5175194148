// Stand-in for url_launcher's error when no activity is attached to launch from.
package unnamed;

public final class NoActivityException extends RuntimeException {
    public NoActivityException() {
        super("Launching a URL requires a foreground activity.");
    }
}
