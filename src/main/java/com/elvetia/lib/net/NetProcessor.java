/*
 * Runs a single HTTP request on a background thread and delivers its outcome through onResult.
 * start2 launches a thread that executes run, which submits an HttpRequestTask to a private
 * one-thread executor. It then polls the resulting future about every millisecond until the future
 * completes or close2 sets the stopped flag. Afterwards the executor is shut down and any
 * unfinished future is cancelled with interruption.
 */
package com.elvetia.lib.net;

import com.elvetia.lib.FOSError;
import com.elvetia.lib.util.FOSAWLogger;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class NetProcessor implements Runnable {
    /**
     * Names pool threads "NetProcessor #1", "#2" and so on, counting across all instances.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "NetProcessor #" + counter.getAndIncrement());
        }
    };
    private final LinkedList<Future<Object>> pendingResults = new LinkedList<Future<Object>>();
    private FOSError error = null;
    protected final Map<String, Object> params;
    private boolean started = false;
    private boolean stopped = false;
    private final ExecutorService executor = Executors.newFixedThreadPool(1, threadFactory);
    private String url;

    public NetProcessor(String url, Map<String, Object> params) {
        this.params = params;
        this.url = url;
    }

    /**
     * Starts at most once, and not at all after close2 or a recorded error has stopped the
     * processor.
     */
    public void start2() {
        FOSAWLogger.logD(" startWork() ");

        if (!stopped) {
            if (!started) {
                started = true;
                new Thread(this).start();
            }
        }
    }

    /**
     * Keeps only the first error, ignoring later ones; recording it also stops polling.
     */
    protected synchronized void setError(FOSError error) {
        if (this.error == null) {
            this.error = error;
            stop();
        }
    }

    public void close2() {
        FOSAWLogger.logD(" close() ");
        stop();
    }

    private void stop() {
        FOSAWLogger.logD(" cancel() ");
        stopped = true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void run() {
        FOSAWLogger.logD(" run() start ");

        final HttpRequestTask task = new HttpRequestTask(url, params);
        final Future<Object> future = executor.submit(task);
        pendingResults.offer(future);

        // pollResults returns false once a result has been delivered, which ends the loop. Any
        // exception, including a failed request surfacing from Future.get, is reported as error
        // 2002.
        while (!stopped) {
            try {
                boolean polled = pollResults();
                if (polled) {
                    Thread.sleep(1);
                } else {
                    stopped = true;
                    break;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                onResult(new FOSError(2002));
                stopped = true;
                break;
            }
        }

        while (!stopped) {
            try {
                boolean polled = pollResults();
                if (polled) {
                    Thread.sleep(1);
                } else {
                    break;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                onResult(new FOSError(2002));
                break;
            }
        }

        // After close2 the request may still be running; cancel(true) interrupts it.
        executor.shutdown();
        for (Future<Object> f : pendingResults) {
            f.cancel(true);
        }

        FOSAWLogger.logD(" run() finish ");
    }

    /**
     * Returns true while the head future is still running, the queue is empty or the processor is
     * stopped, which tells run to sleep and poll again. A completed future is removed and its Map
     * or FOSError passed to onResult.
     */
    private boolean pollResults() throws Exception {
        while (!stopped) {
            Future<Object> future = pendingResults.peek();
            if (null == future) {
                break;
            } else if (future.isDone()) {
                pendingResults.remove(future);
                Object resultWrapper = future.get();

                if (resultWrapper instanceof Map) {
                    onResult(resultWrapper);
                    return false;
                } else if (resultWrapper instanceof FOSError) {
                    // The error is recorded, which stops the processor, before onResult sees it.
                    setError((FOSError) resultWrapper);
                    onResult(resultWrapper);
                    return false;
                } else {
                    Thread.sleep(1);
                }
            } else {
                break;
            }
        }
        return true;
    }

    public abstract void onResult(Object response);
}
