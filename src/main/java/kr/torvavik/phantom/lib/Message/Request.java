/*
 * Base for outgoing messages, which subclasses serialize through toJSONString.
 */
package kr.torvavik.phantom.lib.Message;

public abstract class Request {
      public static final String REQUEST = "request";

    protected Request() {
    }

    abstract public String toJSONString();
}
