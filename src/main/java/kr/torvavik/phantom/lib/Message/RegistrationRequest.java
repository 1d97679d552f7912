/*
 * Builds the registration body {"request":{"registration":{"raptor_id":...,"raptor_version":...}}}
 * from the two values given at construction.
 */
package kr.torvavik.phantom.lib.Message;

import org.json.simple.JSONObject;

public class RegistrationRequest extends Request {
    String raptor_id;
    String raptor_version;

    public RegistrationRequest(String raptor_id, String raptor_version) {
        this.raptor_id = raptor_id;
        this.raptor_version = raptor_version;
    }

    @Override
    public String toJSONString() {
        JSONObject raptor_info = new JSONObject();
        raptor_info.put("raptor_id", raptor_id);
        raptor_info.put("raptor_version", raptor_version);

        JSONObject registration_object = new JSONObject();
        // Uses the response class's constant, so the request wrapper and the reply's inner object
        // share the same "registration" key.
        registration_object.put(RegistrationResponse.REGISTRATION, raptor_info);

        JSONObject request_object = new JSONObject();
        request_object.put(REQUEST, registration_object);

        return request_object.toJSONString();
    }
}
