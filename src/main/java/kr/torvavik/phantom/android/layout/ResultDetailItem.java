/*
 * Pairs a row label with an int result code. ResultDetailItemAdapter shows an image for
 * RESULT_SAFE or RESULT_UNSAFE and none for any other code.
 */
package kr.torvavik.phantom.android.layout;

public class ResultDetailItem {

    public static final int RESULT_UNSAFE 	= 0;
    public static final int RESULT_SAFE 	= 1;
    public static final int RESULT_NOT_AVAILABLE = -1;

    private String head;
    private int result;

    public ResultDetailItem(String head, int result) {

        this.head = head;
        this.result = result;
    }

    public String getHead() {
        return head;
    }

    public int getResult() {
        return result;
    }
}
