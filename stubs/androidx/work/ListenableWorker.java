// Stand-in for AndroidX WorkManager's ListenableWorker; used says it has been used already.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    public final Context appContext;
    public final WorkerParameters workerParameters;
    public boolean used;

    public ListenableWorker(Context appContext, WorkerParameters workerParameters) {
        this.appContext = appContext;
        this.workerParameters = workerParameters;
    }
}
