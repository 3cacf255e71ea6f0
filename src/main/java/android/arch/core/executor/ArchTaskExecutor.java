/*
 * Lazily creates one shared executor that forwards disk IO work, main-thread posting and
 * main-thread checks to a delegate, which starts as a DefaultTaskExecutor.
 */
package android.arch.core.executor;

import java.util.concurrent.Executor;

/**
 * Provides the default task executor for the library.
 */
public class ArchTaskExecutor extends TaskExecutor {

    private TaskExecutor mDefaultTaskExecutor;

    /**
     * Target of every forwarded call; the constructor sets it to the default executor.
     */
    private TaskExecutor mDelegate;

    /**
     * These static adapters look up the singleton on each execute call, so work goes to whatever
     * the delegate is at that moment.
     */
    private static final Executor sMainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().postToMainThread(command);
        }
    };

    private static final Executor sDiskIOExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().executeOnDiskIO(command);
        }
    };

    /**
     * Volatile so that a thread taking the unlocked fast path sees a fully constructed instance.
     */
    private static volatile ArchTaskExecutor sInstance = null;

    private ArchTaskExecutor() {
        mDefaultTaskExecutor = new DefaultTaskExecutor();
        mDelegate = mDefaultTaskExecutor;

    }

    /**
     * Returns an instance of the task executor.
     *
     * @return The singleton ArchTaskExecutor.
     */
    public static ArchTaskExecutor getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        // The second null check under the lock stops two racing threads from each creating an
        // instance.
        synchronized (ArchTaskExecutor.class) {
            if (sInstance == null) {
                sInstance = new ArchTaskExecutor();
            }
        }
        return sInstance;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        mDelegate.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        mDelegate.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return mDelegate.isMainThread();
    }
}
