/*
 * Checks how BaseTask reports completion under Robolectric's main looper. The listener is not
 * called inside finish but only once the looper runs. Start clears success, and each failed finish
 * raises the fail count. Whichever listener is set when the looper runs is the one told.
 */
package ru.pelraro.android.mytarget.core.async;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {
    private final List<String> told = new ArrayList<>();
    private final Task.Listener first = task -> told.add("first " + task.isSuccess() + " " + task.getProgress());
    private final Task.Listener second = task -> told.add("second");
    private Boolean result;
    /**
     * Each start sets progress to 100 and finishes only when result is non-null, so a null result
     * leaves that run unfinished.
     */
    private final BaseTask task = new BaseTask() {
        @Override
        public void start(Context context) {
            super.start(context);
            setProgress(100);
            if (result != null) {
                finish(result);
            }
        }
    };

    /**
     * Runs everything queued on the main looper; until then listener calls stay pending.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tellsListenerOnMainThreadAfterFinish() {
        task.setListener(first);
        result = true;
        task.start(null);
        assertTrue(told.isEmpty());
        idle();
        assertEquals(List.of("first true 100"), told);
    }

    @Test
    public void countsFailuresAndClearsSuccessOnStart() {
        result = true;
        task.start(null);
        assertTrue(task.isSuccess());
        result = null;
        task.start(null);
        assertFalse(task.isSuccess());
        result = false;
        task.start(null);
        task.start(null);
        // The two false finishes give 2, so the true run and the unfinished run add nothing.
        assertEquals(2, task.getFailCount());
    }

    @Test
    public void detachedOrReplacedListenerInGap() {
        task.setListener(first);
        result = true;
        task.start(null);
        task.setListener(null);
        idle();
        assertTrue(told.isEmpty());
        task.setListener(first);
        task.start(null);
        // Only this replacement is told, so the listener is read when the call runs, not at
        // finish.
        task.setListener(second);
        idle();
        assertEquals(List.of("second"), told);
    }
}
