// Stand-in for AndroidX WorkManager's WorkerFactory role, which ReminderBridge plays through createWorker.
package androidx.work;

public interface WorkerFactory {
}
