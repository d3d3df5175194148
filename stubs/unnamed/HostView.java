// Stand-in for Flutter's FlutterView: a view with the engine's messenger, the text input plug-in and the keyboard manager.
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

public class HostView extends View {
    public final io.flutter.plugin.editing.TextInputPlugin textInput;
    public final ReminderStore keyboardManager;
    private final BinaryMessenger messenger;

    public HostView(Context context, BinaryMessenger messenger) {
        super(context);
        this.messenger = messenger;
        this.textInput = new io.flutter.plugin.editing.TextInputPlugin(context);
        this.keyboardManager = new ReminderStore(this);
        // Focusable, in touch mode too, so that it takes focus and the window's key events.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    // Key events go to the keyboard manager first; one it redispatches comes back here and passes on.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // FlutterView also tracks keys in the dispatcher state and asks the manager only while an
        // engine is attached.
        return keyboardManager.handleEvent(event) || super.dispatchKeyEvent(event);
    }
}
