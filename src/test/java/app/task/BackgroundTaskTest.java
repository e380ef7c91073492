/*
 * Checks BackgroundTask under Robolectric. Work runs off the test thread, the result is posted on
 * the main looper, a task runs only once, and a task cancelled before execute never does its work.
 * JoinTask records which thread ran each callback and what it received.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    static class JoinTask extends BackgroundTask<String, Void, String> {
        /**
         * Volatile because the worker thread writes it and the test thread reads it.
         */
        volatile Thread workerThread;
        String posted;
        Thread postedThread;
        boolean cancelled;

        @Override
        protected String doInBackground(String... params) {
            workerThread = Thread.currentThread();
            return params[0] + params[1];
        }

        @Override
        protected void onPostExecute(String result) {
            posted = result;
            postedThread = Thread.currentThread();
        }

        @Override
        protected void onCancelled() {
            cancelled = true;
        }
    }

    private static void waitFor(JoinTask task) throws InterruptedException {
        // Polls for up to 500 × 10 ms, about 5 s. It idles the main looper each time so the posted
        // onPostExecute or onCancelled can run.
        for (int i = 0; i < 500 && task.posted == null && !task.cancelled; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void executeRunsTheWorkAndPostsTheResultOnTheMainLooper() throws Exception {
        JoinTask task = new JoinTask();
        task.execute("a", "b");
        waitFor(task);

        assertEquals("ab", task.posted);
        // doInBackground must not run on the calling thread.
        assertNotEquals(Thread.currentThread(), task.workerThread);
        assertEquals(Looper.getMainLooper().getThread(), task.postedThread);
        assertEquals(BackgroundTask.TaskStatus.FINISHED, task.getStatus());
        // A finished task refuses a second execute.
        assertThrows(IllegalStateException.class, () -> task.execute("c", "d"));
    }

    @Test
    public void cancelBeforeItRunsGivesOnCancelledAndNoResult() throws Exception {
        JoinTask task = new JoinTask();
        // Cancel succeeds on a task that has not started, and the later execute still does not
        // throw.
        assertTrue(task.cancel(true));
        task.execute("a", "b");
        waitFor(task);

        assertTrue(task.cancelled);
        // The work never ran, so the worker thread was never recorded.
        assertNull(task.workerThread);
        assertNull(task.posted);
        assertFalse(task.getStatus() == BackgroundTask.TaskStatus.FINISHED);
    }
}
