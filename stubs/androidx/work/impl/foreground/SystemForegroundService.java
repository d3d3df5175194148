// Stand-in for AndroidX WorkManager's SystemForegroundService, the service whose lifecycle ReminderStore variant 17 dispatches.
package androidx.work.impl.foreground;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SystemForegroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
