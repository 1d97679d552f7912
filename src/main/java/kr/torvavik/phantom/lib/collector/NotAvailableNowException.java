/*
 * CollectException subtype whose default message is "Not collected yet", so any catch of
 * CollectException also catches it.
 */
package kr.torvavik.phantom.lib.collector;

public class NotAvailableNowException extends CollectException {

    private static final String NOT_AVAILABLE_NOW_EXCEPTION_MSG = "Not collected yet";

    public NotAvailableNowException() {
        super(NOT_AVAILABLE_NOW_EXCEPTION_MSG);
    }

    public NotAvailableNowException(String errMsg) {
        super(errMsg);
    }

}
