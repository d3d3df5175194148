// Stand-in for AndroidX WorkManager's WorkerParameters: a worker's id and input.
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    public final UUID id;
    public final Object inputData;

    public WorkerParameters(UUID id, Object inputData) {
        this.id = id;
        this.inputData = inputData;
    }
}
