// Stand-in for AndroidX WorkManager's WorkerParameters: what a worker is built with; no caller reads a member of it.
package androidx.work;

public final class WorkerParameters {
}
