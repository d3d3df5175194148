// Stand-in for Flutter's KeyboardManager.Responder.OnKeyEventHandledCallback.
package unnamed;

public interface KeyEventCallback {
    void onHandled(boolean handled);
}
