// Stand-in for AndroidX Browser's API 34 helper: lets the browser start from the background.
package unnamed;

import android.app.ActivityOptions;

public final class ActivityOptionsApi34 {
    public static void apply(ActivityOptions options) {
        options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }
}
