package kr.torvavik.phantom.lib.Message;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Response meesage of detection result
 * 
 * {
 * 	"response": {
 * 		"detection_result" : {
 * 			"result_id" : RESULT_ID
 * 		}
 * 	}
 * }
 * 
 * RESULT_ID = result id (int)
 *
 */
public class DetectionResultResponse extends Response {
	/**
	 * Stays 0 until fromJSONString succeeds.
	 */
	int result_id = 0;
	
	@Override
	public void fromJSONString(String jsonString) throws Exception {
		// result_id arrives as a Long. intValue keeps only the low 32 bits, so 4294967297 becomes
		// 1.
		JSONParser jsonParser = new JSONParser();
		// 문자열을 JSON 으로 파싱
		JSONObject json_object = (JSONObject) jsonParser.parse(jsonString);
		// response 오프젝트 파싱
		JSONObject response_object = (JSONObject) get(json_object, "response");
		// detection result 오브젝트 파싱
		JSONObject detection_result_object = (JSONObject) get(response_object, "detection_result");
		// 결과값 읽어오기
		this.result_id = ((Long) get(detection_result_object, "result_id")).intValue();
	}
	
	public int getResultId() {
		return result_id;
	}

}
