// Stand-in for Flutter's TextInputPlugin: the input method manager and the focused field's connection.
package io.flutter.plugin.editing;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import unnamed.TextInputConnection;

public final class TextInputPlugin {
    public final InputMethodManager inputMethodManager;
    public TextInputConnection inputConnection;

    public TextInputPlugin(Context context) {
        this.inputMethodManager = context.getSystemService(InputMethodManager.class);
    }
}
