/*
 * Stops alarm ringing from outside the ringing service, either all at once by stopping the service
 * or one alarm at a time through the running instance.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.cyvivia.taskup.AlarmRingingService;

public final class AlarmHelper {
    // Stops one alarm's ringing, or with a null id every alarm and the service itself.
    public static void stopRinging(Context context, String id) {
        if (id == null) {
            context.stopService(new Intent(context, AlarmRingingService.class));
            return;
        }
        // When no service instance is running, a stop for a single id does nothing.
        AlarmRingingService service = AlarmRingingService.instance;
        if (service != null) {
            service.removeAlarm(id);
        }
    }
}
