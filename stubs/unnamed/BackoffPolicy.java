// Stand-in for AndroidX WorkManager's BackoffPolicy.
package unnamed;

public enum BackoffPolicy {
    EXPONENTIAL,
    LINEAR
}
