// Stand-in for AndroidX WorkManager's WorkerFactory role, which ReminderBridge plays through createWorker2.
package unnamed;

public interface n7 {
}
