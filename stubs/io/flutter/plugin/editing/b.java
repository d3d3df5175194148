// Stand-in for Flutter's TextInputPlugin: the input method manager (b) and the focused field's connection (j).
package io.flutter.plugin.editing;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import unnamed.TextInputConnection;

public final class b {
    public final InputMethodManager b;
    public TextInputConnection j;

    public b(Context context) {
        this.b = context.getSystemService(InputMethodManager.class);
    }
}
