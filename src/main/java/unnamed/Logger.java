/*
 * Raises a requirement failure as an unchecked exception.
 */
package unnamed;

public final class Logger {
    // A failed requirement: callers stop here, and the channel answers it as invalid_request.
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
