// Stand-in for a pigeon-generated FlutterError: the error a Dart reply carried, or a failed channel.
package unnamed;

public final class ChannelError extends Exception {
    public final String code;
    public final Object details;

    public ChannelError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
