/*
 * Builds the intent that brings the app's main screen forward.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.cyvivia.taskup.MainActivity;

public final class IntentFactory {
    // Opens the app, reusing a running MainActivity.
    public static Intent createLaunchIntent(Context context) {
        // NEW_TASK lets this intent start the activity from a receiver or service context.
        return new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
