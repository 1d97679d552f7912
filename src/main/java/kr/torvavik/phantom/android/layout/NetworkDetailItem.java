package kr.torvavik.phantom.android.layout;

public class NetworkDetailItem {

    private String head;
    private String content;

    public NetworkDetailItem(String head, String content) {

        this.head = head;
        this.content = content;
    }

    public String getHead() {
        return head;
    }

    public String getContent() {
        return content;
    }
}
