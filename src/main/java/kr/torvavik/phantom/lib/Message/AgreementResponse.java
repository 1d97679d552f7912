/*
 * Reads the reply from /agreement by walking response, then agreement, and keeps its result flag
 * and message for isResult and getMessage.
 */
package kr.torvavik.phantom.lib.Message;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * {
 * 	"response": {
 * 		"agreement" : {
 * 			"result" : BOOL, 
 * 			"message" : "" 
 * 		}
 * 	}
 * }
 *
 */
public class AgreementResponse extends Response {

	private String message;
	private boolean result;
	
	public AgreementResponse() {
	}
	
	/**
	 * Must run before the getters: until it does, result reads false and message null; result must
	 * be a JSON boolean or the unboxing cast throws.
	 */
	@Override
	public void fromJSONString(String jsonString) throws Exception {
		JSONParser jsonParser = new JSONParser();
		// 문자열을 JSON 으로 파싱
		JSONObject json_object = (JSONObject) jsonParser.parse(jsonString);
		// response 오프젝트 파싱
		JSONObject response_object = (JSONObject) get(json_object, "response");
		// agreement 오브젝트 파싱
		JSONObject agreement_object = (JSONObject) get(response_object, "agreement");
		// 결과값 읽어오기
		this.result = (boolean) get(agreement_object, "result");						
		this.message = (String) get(agreement_object, "message");
	}
	
	public boolean isResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

}
