/*
 * Base for parsed replies, giving subclasses the "response" key and a lookup helper.
 */
package kr.torvavik.phantom.lib.Message;

import org.json.simple.JSONObject;

public abstract class Response {
    public static final String RESPONSE = "response";

    protected Response() {

    }

    protected Object get(JSONObject jsonObject, String key) throws NullPointerException {
        Object value = jsonObject.get(key);
        // json-simple returns null both for an absent key and for an explicit JSON null, so either
        // case throws here.
        if (value == null) throw new NullPointerException();
        return value;
    }

    abstract public void fromJSONString(String jsonString) throws Exception;
}
