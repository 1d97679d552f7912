/*
 * Checked exception for collection failures, carrying either a fixed default message or one
 * supplied by the caller.
 */
package kr.torvavik.phantom.lib.collector;

public class CollectException extends Exception {

    private static final String COLLECT_EXCEPTION_MSG = "Exception occurred on collecting";

    public CollectException() {
        super(COLLECT_EXCEPTION_MSG);
    }

    public CollectException(String errMsg) { super(errMsg); }
}
