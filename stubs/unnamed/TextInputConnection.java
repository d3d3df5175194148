// Stand-in for Flutter's InputConnectionAdaptor: the focused field's text, caret moves and editor actions.
package unnamed;

import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.EditorInfo;

public final class TextInputConnection {
    public final SpannableStringBuilder editable;
    public final EditorInfo editorInfo;
    public int batchDepth;
    public int lastEditorAction = -1;

    public TextInputConnection(SpannableStringBuilder editable, EditorInfo editorInfo) {
        this.editable = editable;
        this.editorInfo = editorInfo;
    }

    // One character left or right; with shift the selection's end moves and its start stays.
    public boolean moveHorizontal(boolean left, boolean extend) {
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        if (start < 0 || end < 0) {
            return false;
        }
        int target = Math.max(0, Math.min(editable.length(), end + (left ? -1 : 1)));
        if (!extend && start != end) {
            target = left ? Math.min(start, end) : Math.max(start, end);
        }
        setSelection(extend ? start : target, target);
        return true;
    }

    // A single line field: up goes to the start, down to the end.
    public boolean moveVertical(boolean up, boolean extend) {
        int start = Selection.getSelectionStart(editable);
        if (start < 0) {
            return false;
        }
        int target = up ? 0 : editable.length();
        setSelection(extend ? start : target, target);
        return true;
    }

    /**
     * Only records the action here, unlike Flutter's InputConnectionAdaptor, which sends it over
     * the text input channel to the framework.
     */
    public void performEditorAction(int action) {
        lastEditorAction = action;
    }

    /**
     * Only counts nesting here; Flutter's adaptor also opens a batch on its editing state, so
     * listeners hear one change when the outermost batch ends.
     */
    public void beginBatchEdit() {
        batchDepth++;
    }

    public void endBatchEdit() {
        batchDepth--;
    }

    public void setSelection(int start, int end) {
        Selection.setSelection(editable, start, end);
    }
}
