package kr.torvavik.phantom.lib.collector;

/**
 * Base of every collector. A collector marks itself started, gathers its factor in collect and
 * marks itself completed; cancel asks a running collect to stop early.
 */
public abstract class Collector {

    private volatile boolean collected = false;
    private volatile boolean cancelled = false;

    protected Collector() {
    }

    public abstract void init();

    public abstract void collect() throws CollectException;

    /**
     * Runs collect on the calling thread; FactorCollector calls it from a thread of its own.
     */
    public void asyncCollect() throws CollectException {
        collect();
    }

    /**
     * Clears both the collected and the cancelled state, so a new run starts fresh.
     */
    public void sayCollectingStarted() {
        collected = false;
        cancelled = false;
    }

    public void sayCollectingCompleted() {
        collected = true;
    }

    public boolean isCollected() {
        return collected;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
