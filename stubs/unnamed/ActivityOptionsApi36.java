// Stand-in for AndroidX Browser's API 36 helper: whether the page behind the tab stays interactive.
package unnamed;

import android.app.ActivityOptions;

public final class ActivityOptionsApi36 {
    public static void setBackgroundInteraction(ActivityOptions options, boolean enabled) {
        options.setPendingIntentBackgroundActivityStartMode(enabled ? ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED : ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_DENIED);
    }
}
