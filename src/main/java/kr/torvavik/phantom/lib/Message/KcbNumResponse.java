/*
 * Parses the registration reply: from response.registration_num it reads the result flag, the
 * message and a contract array, which becomes a map from contract id to Contract. REGISTRATION is
 * shared with KcbNumMessenger, which builds its URI from it.
 */
package kr.torvavik.phantom.lib.Message;

import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class KcbNumResponse extends Response {

	public static final String REGISTRATION = "registration_num";
	
	String message;
	boolean result;
	
	private HashMap<Integer, Contract> contracts;
	
	public boolean isOk() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void fromJSONString(String jsonString) throws ParseException {
		JSONParser jsonParser = new JSONParser();
		// 문자열을 JSON 으로 파싱
		JSONObject json_object = (JSONObject) jsonParser.parse(jsonString);
		// response 오프젝트 파싱
		JSONObject response_object = (JSONObject) get(json_object, "response");
		// registration number 오브젝트 파싱
		JSONObject registration_object = (JSONObject) get(response_object, REGISTRATION);
		// 결과값 읽어오기
		this.result = (boolean) get(registration_object, "result");						
		this.message = (String) get(registration_object, "message");				
		
		// 증빙 서류 오브젝트 어레이 파싱
		JSONArray contract_object_array = (JSONArray) get(registration_object, "contract");
		
		// Rebuilt on each parse; an empty contract array gives an empty map, and getContracts
		// returns null before fromJSONString runs.
		contracts = new HashMap<> ();
		Iterator<JSONObject> iterator = contract_object_array.iterator();
		while (iterator.hasNext()) {
			JSONObject contract_object = iterator.next(); 
			// json-simple parses whole numbers as Long, narrowed here by intValue; when two
			// entries share an id, the later one replaces the earlier.
			int contract_id = ((Long) get(contract_object, "id")).intValue();
			String title = (String) get(contract_object, "title");
			String description = (String) get(contract_object, "description");
			Contract contract = new Contract(title, description);
			contracts.put(contract_id, contract);
		}

	}
	public HashMap<Integer, Contract> getContracts() {
		return contracts;
	}

}
