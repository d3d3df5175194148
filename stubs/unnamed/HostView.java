// Stand-in for Flutter's FlutterView: a view with the engine's messenger and the text input plug-in.
package unnamed;

import android.content.Context;
import android.view.View;

public class HostView extends View {
    public final io.flutter.plugin.editing.b textInput;
    private final BinaryMessenger messenger;

    public HostView(Context context, BinaryMessenger messenger) {
        super(context);
        this.messenger = messenger;
        this.textInput = new io.flutter.plugin.editing.b(context);
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }
}
