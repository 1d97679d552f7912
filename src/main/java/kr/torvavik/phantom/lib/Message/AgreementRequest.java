/*
 * Builds the JSON body that AgreementMessenger posts to /agreement: the raptor id plus the chosen
 * agreement ids, each wrapped in its own object under request.agreement.
 */
package kr.torvavik.phantom.lib.Message;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * agreement
 * 
 * 유저 동의 내역
 * 
 *  {
 *  	"request" : {
 *  		"raptor_id" : "KEYSTORE_ID",
 *  		"agreement": [
 *  			{ "id": AGREEMENT_ID },
 *  			...
 *  		]
 *  	}
 *  }
 *
 */
public class AgreementRequest extends Request {

	String raptor_id;
	Integer[] agreement_ids;

	public AgreementRequest(String raptor_id, Integer[] agreement_ids) {
		this.raptor_id = raptor_id;
		this.agreement_ids = agreement_ids;
	}

	@Override
	public String toJSONString() {
		JSONArray agreement_id_array = new JSONArray();
		// One {"id": N} object is made per array entry, in array order; ids {3, 5} give
		// "agreement":[{"id":3},{"id":5}], an empty array gives [], and a null array throws here.
		for (int i=0; i<agreement_ids.length; i++) {
			JSONObject id_object = new JSONObject();
			id_object.put("id", agreement_ids[i]);
			agreement_id_array.add(id_object);
		}
		
		JSONObject request_body_object = new JSONObject();
		request_body_object.put("raptor_id", raptor_id);
		request_body_object.put("agreement", agreement_id_array);
		
		JSONObject request_object = new JSONObject();
		request_object.put("request", request_body_object);
		
		return request_object.toJSONString();
	}

}
