/*
 * Job contract: start with a Context, read fail count, success and progress, and receive
 * completion through one listener.
 */
package ru.pelraro.android.mytarget.core.async;

import android.content.Context;

public interface Task {
    int getFailCount();

    boolean isSuccess();

    int getProgress();

    void setListener(Listener aListener);

    void start(Context context);

    interface Listener {
        void onTaskComplete(Task task);
    }
}
