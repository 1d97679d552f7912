/*
 * Builds the JSON body that KcbNumMessenger posts: the raptor id and raptor number nested under
 * request.registration_num.
 */
package kr.torvavik.phantom.lib.Message;

import org.json.simple.JSONObject;

/**
 * {
 * 	"request": {
 * 		"registration_num" : {
 * 			"raptor_id" : "KEY_STORE_ID",
 * 			"raptor_num" : "KCB_NUM" 
 * 		}
 * 	}
 * }
 *
 */
public class KcbNumRequest extends Request {
	
	String raptor_id;
	String raptor_num;

	public KcbNumRequest(String raptor_id, String raptor_num) {
		this.raptor_id = raptor_id;
		this.raptor_num = raptor_num;
	}

	@Override
	public String toJSONString() {
		JSONObject raptor_info = new JSONObject();
		raptor_info.put("raptor_id", raptor_id);
		raptor_info.put("raptor_num", raptor_num);
		
		JSONObject registration_object = new JSONObject();
		// This key must stay equal to KcbNumResponse.REGISTRATION, which both names the endpoint
		// URI and is the key the reply is read under.
		registration_object.put("registration_num", raptor_info);
		
		JSONObject request_object = new JSONObject();
		request_object.put("request", registration_object);
				
		return request_object.toJSONString();
	}

}
