// Stand-in for the Context wrapper of a Flutter plug-in (variant 20 of ReminderStore holds it).
package unnamed;

import android.content.Context;

public final class ContextHelper {
    public final Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }
}
