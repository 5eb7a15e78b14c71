package com.android.topwise.mposusdk.priority;

import com.android.topwise.mposusdk.log.LogUtil;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a fixed number of worker threads, highest priority first and, within one
 * priority, in the order added. With one worker the tasks run strictly one after another.
 */
public class TaskQueue {

    private static final String TAG = "TaskQueue";

    private final PriorityBlockingQueue<ITask> mTaskQueue = new PriorityBlockingQueue<ITask>();

    private final AtomicInteger mSequenceGenerator = new AtomicInteger();

    private final TaskDispatcher[] mDispatchers;

    private volatile boolean mStarted = false;

    /**
     * @param size number of worker threads (at least one)
     */
    public TaskQueue(int size) {
        mDispatchers = new TaskDispatcher[size > 0 ? size : 1];
    }

    /**
     * Starts the workers; tasks can be added from then on.
     */
    public synchronized void start() {
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] == null || !mDispatchers[i].isAlive()) {
                mDispatchers[i] = new TaskDispatcher(mTaskQueue);
                mDispatchers[i].setName(TAG + "-" + i);
                mDispatchers[i].start();
            }
        }
        mStarted = true;
    }

    /**
     * Queues a task and gives it the next sequence number, which is returned. Returns -1, and
     * does not queue it, when the task is null, already queued, or the queue was not started.
     */
    public int add(ITask task) {
        if (task == null || !mStarted || mTaskQueue.contains(task)) {
            return -1;
        }
        int sequence = mSequenceGenerator.incrementAndGet();
        task.setSequence(sequence);
        mTaskQueue.add(task);
        return sequence;
    }

    private static class TaskDispatcher extends Thread {

        private final PriorityBlockingQueue<ITask> mQueue;

        TaskDispatcher(PriorityBlockingQueue<ITask> queue) {
            mQueue = queue;
        }

        @Override
        public void run() {
            while (true) {
                ITask task;
                try {
                    task = mQueue.take();
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "dispatcher interrupted");
                    return;
                }
                try {
                    task.run();
                } catch (RuntimeException e) {
                    // One failing task must not stop the worker for the tasks behind it.
                    LogUtil.e(TAG, "task failed: " + e);
                }
            }
        }
    }
}
