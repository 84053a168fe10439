/*
 * Keeps per-task start, success and failure counters plus a progress value, and reports completion
 * to a weakly held listener on the main thread. A subclass calls start, does its work, then calls
 * finish, which records the outcome and posts the shared notify runnable. Listener reads and
 * writes are synchronized on the task; the counters and progress are not.
 */
package ru.pelraro.android.mytarget.core.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class BaseTask implements Task {
    private int startCount;
    private int successCount;
    private int failCount;
    private boolean success;
    /**
     * Held weakly so the task does not keep the listener alive; once it is collected, no callback
     * is delivered.
     */
    private WeakReference<Listener> listener;
    private int progress;
    private Handler handler;
    // Delivers the completion callback on the main thread
    private Runnable notifyRunnable;

    public BaseTask() {
        startCount = 0;
        successCount = 0;
        failCount = 0;
        progress = 0;
        // Bound to the main looper, so the callback runs on the main thread whichever thread calls
        // finish.
        handler = new Handler(Looper.getMainLooper());
        notifyRunnable = new Runnable() {
            @Override
            public final void run() {
                // Rechecks the listener because it may be replaced, cleared or collected between
                // posting and running.
                synchronized (BaseTask.this) {
                    if (listener != null) {
                        final Listener current = BaseTask.this.listener.get();
                        if (current != null) {
                            current.onTaskComplete(BaseTask.this);
                        }
                    }
                }
            }
        };
    }

    @Override
    public final int getFailCount() {
        return failCount;
    }

    @Override
    public final boolean isSuccess() {
        return success;
    }

    @Override
    public final int getProgress() {
        return progress;
    }

    public final void setProgress(int aProgress) {
        progress = aProgress;
    }

    @Override
    public final synchronized void setListener(Listener aListener) {
        // A null argument leaves the listener cleared.
        listener = null;
        if (aListener != null) {
            listener = new WeakReference<Listener>(aListener);
        }
    }

    @Override
    public void start(Context context) {
        // Resets the outcome so isSuccess reads false until finish runs again.
        success = false;
        startCount++;
    }

    /**
     * Two calls to finish(false) leave failCount at 2 and success false.
     */
    protected final void finish(boolean aSuccess) {
        if (aSuccess) {
            successCount++;
        } else {
            failCount++;
        }
        success = aSuccess;
        synchronized (this) {
            // Posts only if a listener is alive at this moment.
            if (listener != null && listener.get() != null) {
                handler.post(notifyRunnable);
            }
        }
    }
}
