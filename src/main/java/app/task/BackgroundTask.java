/*
 * Runs doInBackground on a pool thread and hands its result or cancellation back through one
 * shared Handler. execute moves the task from PENDING to RUNNING, calls onPreExecute on the
 * caller's thread, stores the params in the worker and submits the FutureTask. When the future
 * completes, its done hook posts a message, and the handler calls onPostExecute and then sets
 * FINISHED, or calls onCancelled. The status check in execute lets each instance run at most once.
 */
package app.task;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple imitation of AsyncTask.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * A task moves from PENDING to RUNNING in execute, and to FINISHED only after onPostExecute
     * returns; execute throws in any state but PENDING.
     */
    public enum TaskStatus {
        PENDING,
        RUNNING,
        FINISHED
    }

    /**
     * Message codes that TaskHandler switches on to pick the callback to run.
     */
    private final static int TASK_DOINBACK = 1;
    private final static int UPDATE_PROGRESS = 2;
    private final static int TASK_CANCEL = 3;
    /**
     * With one core thread and a queue of 10, the first task starts a thread, the next ten wait in
     * the queue, and only once the queue is full do extra threads start, up to 10; a further
     * submission while all are busy is rejected with RejectedExecutionException by the default
     * policy. Extra threads idle for KEEP_ALIVE seconds are stopped.
     */
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAX_POOL_SIZE = 10;
    private static final int KEEP_ALIVE = 10;
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
            10);
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // The counter is shared by every executor, so names run #1, #2 and so on across all of
            // them.
            return new Thread(r, "MyAsyncTask #" + count.getAndIncrement());
        }
    };

    /**
     * Each thread that calls execute gets its own ThreadPoolExecutor on first use, but all of them
     * share the static queue and thread factory above.
     */
    private static final ThreadLocal<ThreadPoolExecutor> executorHolder = new ThreadLocal<ThreadPoolExecutor>() {
        @Override
        protected ThreadPoolExecutor initialValue() {
            return createExecutor();
        }

        protected ThreadPoolExecutor createExecutor() {
            return new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAX_POOL_SIZE,
                    KEEP_ALIVE,
                    TimeUnit.SECONDS,
                    workQueue,
                    threadFactory
            );
        }
    };

    /**
     * Built with Handler's no-argument constructor when the class initializes, so it is bound to
     * that thread's Looper and every callback runs there; initializing the class on a thread
     * without a Looper throws.
     */
    private static final TaskHandler handler = new TaskHandler();

    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
        @Override
        public Result call() {
            // Pool threads are reused, so background priority is set on each call rather than once
            // per thread.
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // execute stores params before submitting the future, and handing a task to an
            // executor makes that earlier write visible to this thread.
            return doInBackground(params);
        }
    };

    private final FutureTask<Result> future = new FutureTask<Result>(worker) {

        @Override
        @SuppressWarnings("unchecked")
        protected void done() {
            // done runs on whichever thread completes the future: the pool thread after a normal
            // or failed run, or the thread that called cancel.
            Result res = null;
            try {
                res = get();
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
                // An exception from doInBackground is rethrown here with its original cause on the
                // completing thread, and no message is posted.
                throw new RuntimeException(
                        "An error occured while executing doInBackground()", e.getCause());
            } catch (CancellationException e) {
                // A cancelled future makes get throw CancellationException; the message carries a
                // null data array because onCancelled takes no value.
                handler.obtainMessage(TASK_CANCEL,
                        new TaskResult(BackgroundTask.this, (Object[]) null))
                        .sendToTarget();
                return;
            } catch (Throwable t) {
                new RuntimeException(
                        "An error occured while executing doInBackground()",
                        t);
            }

            // The single result is wrapped in a one-element array that TaskHandler unpacks as
            // data[0]; a null result gives an array holding null.
            handler.obtainMessage(TASK_DOINBACK,
                    new TaskResult(BackgroundTask.this, res)).sendToTarget();
        }
    };

    private volatile TaskStatus status = TaskStatus.PENDING;

    /**
     * Returns the current status of this task.
     *
     * @return The current status.
     */
    public final TaskStatus getStatus() {
        return status;
    }

    /**
     * Override this method to perform the task's computation.
     *
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute(Result)
     * @see #onProgressUpdate(Progress...)
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * Called by {@link #execute} before the parameters are stored.
     *
     * @see #onPostExecute
     * @see #doInBackground
     */
    protected void onPreExecute() {
    }

    /**
     * Runs on the handler's thread once the task has finished. The specified result is the value
     * returned by {@link #doInBackground}.
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Runs on the handler's thread when a progress update message is handled.
     *
     * @param values The values indicating progress.
     * @see #doInBackground
     */
    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {

    }

    /**
     * Returns false when the future has already completed or been cancelled; otherwise done posts
     * TASK_CANCEL, even when cancel comes before the task has started.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }


    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        if (status != TaskStatus.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException(
                            "Cannot execute task:"
                                    + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task:"
                                    + " the task has already been executed "
                                    + "(a task can be executed only once)");
            }
        }
        // Status is set before onPreExecute, so a second execute from inside onPreExecute also
        // throws.
        status = TaskStatus.RUNNING;
        onPreExecute();
        worker.params = params;
        executorHolder.get().execute(future);
        return this;
    }

    /**
     * FINISHED is set after onPostExecute, so getStatus still returns RUNNING inside
     * onPostExecute.
     */
    private void finish(Result result) {
        onPostExecute(result);
        status = TaskStatus.FINISHED;
    }

    private static class TaskHandler extends Handler {

        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            // Every message's obj is a TaskResult naming its task, which lets one static handler
            // serve all instances.
            TaskResult result = (TaskResult) msg.obj;

            switch (msg.what) {
                case TASK_DOINBACK:
                    result.task.finish(result.data[0]);
                    break;

                case UPDATE_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;

                case TASK_CANCEL:
                    result.task.onCancelled();
                    break;

                default:
                    break;
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private static class TaskResult<Data> {
        final BackgroundTask task;
        final Data[] data;

        TaskResult(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    /**
     * A Callable with a params slot, so the worker can be created with the task while its
     * arguments arrive later through execute.
     */
    private static abstract class WorkerCallable<Params, Result> implements
            Callable<Result> {

        Params[] params;
    }

}
