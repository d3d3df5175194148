// Stand-in for Flutter's KeyboardManager.PerEventCallbackBuilder callback: one responder's answer for one event.
package unnamed;

public final class ResponderCallback implements KeyEventCallback {
    public final PendingKeyEvent pending;
    private boolean called;

    public ResponderCallback(PendingKeyEvent pending) {
        this.pending = pending;
    }

    @Override
    public void onHandled(boolean handled) {
        if (called) {
            throw new IllegalStateException("The onKeyEventHandledCallback should be called exactly once.");
        }
        called = true;
        pending.onResponse(handled);
    }
}
