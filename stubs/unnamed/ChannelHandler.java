// Stand-in for Flutter's KeyboardChannel.KeyboardMethodHandler: what the keyboard channel is bound to.
package unnamed;

public interface ChannelHandler {
}
