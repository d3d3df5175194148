// Stand-in for the thread factory of Flutter's FlutterInjector: numbered flutter-worker threads.
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class LoaderThreadFactory implements ThreadFactory {
    public int threadId;

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName("flutter-worker-" + threadId++);
        return thread;
    }
}
