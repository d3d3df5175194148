// Stand-in for AndroidX WorkManager's ListenableWorker; d says it has been used already.
package unnamed;

import android.content.Context;

import androidx.work.WorkerParameters;

public abstract class nl {
    public final Context appContext;
    public final WorkerParameters workerParameters;
    public boolean d;

    public nl(Context appContext, WorkerParameters workerParameters) {
        this.appContext = appContext;
        this.workerParameters = workerParameters;
    }
}
