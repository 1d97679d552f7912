/*
 * Reads {"response":{"doubtful":{"result","message"}}} into a result flag and a message, which
 * stay false and null until fromJSONString runs.
 */
package kr.torvavik.phantom.lib.Message;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ReportDoubtfulResponse extends Response {
    private String message;
    private boolean result;

    public boolean getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void fromJSONString(String jsonString) throws Exception {
        JSONParser jsonParser = new JSONParser();
        JSONObject json_object = (JSONObject) jsonParser.parse(jsonString);
        JSONObject response_object = (JSONObject) get(json_object, RESPONSE);
        JSONObject doubtful_object = (JSONObject) get(response_object, "doubtful");
        // The cast unboxes json-simple's Boolean, so "result" must be a JSON true or false; any
        // other type throws ClassCastException.
        result = (boolean) get(doubtful_object, "result");
        message = (String) get(doubtful_object, "message");
    }
}
