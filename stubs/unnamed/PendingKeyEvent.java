// Stand-in for Flutter's KeyboardManager.PerEventCallbackBuilder: waits for every responder, then redispatches an unhandled event.
package unnamed;

import android.view.KeyEvent;

public final class PendingKeyEvent {
    public final ReminderStore manager;
    public final KeyEvent event;
    private int unreplied;
    private boolean handled;

    public PendingKeyEvent(ReminderStore manager, KeyEvent event) {
        this.manager = manager;
        this.event = event;
        this.unreplied = ((KeyResponder[]) manager.secondary).length;
    }

    public void onResponse(boolean handled) {
        unreplied--;
        this.handled |= handled;
        if (unreplied == 0 && !this.handled) {
            manager.redispatch(event);
        }
    }
}
