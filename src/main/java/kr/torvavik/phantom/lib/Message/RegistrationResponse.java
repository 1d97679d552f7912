/*
 * Reads a reply shaped {"response":{"registration":{"result","message","contract":[...]}}} into a
 * result flag, a message and a map of contracts keyed by id. fromJSONString must be called before
 * the getters, which otherwise return false and null.
 */
package kr.torvavik.phantom.lib.Message;

import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class RegistrationResponse extends Response {
    public static final String REGISTRATION = "registration";
    private HashMap<Integer, Contract> contracts;

    String message;
    boolean result;

    public boolean isOk() {
        return result;
    }

    public String getMessage() {
        return message;
    }


    public void fromJSONString(String jsonString) throws ParseException {
        JSONParser jsonParser = new JSONParser();
        JSONObject json_object = (JSONObject) jsonParser.parse(jsonString);
        JSONObject response_object = (JSONObject) get(json_object, RESPONSE);
        JSONObject registration_object = (JSONObject) get (response_object, REGISTRATION);

        // "result" must be a JSON boolean and "message" a string, and a missing value throws
        // NullPointerException from get.
        result = (Boolean) get(registration_object, "result");
        message = (String) get(registration_object, "message");

        //contract
        JSONArray contract_object_array = (JSONArray) get(registration_object, "contract");
        // Each parse replaces the previous map. An empty "contract" array yields an empty map, and
        // a repeated id keeps only the last contract with that id, so ids 3, 5, 3 give two
        // entries.
        contracts = new HashMap<>();
        Iterator<JSONObject> iterator = contract_object_array.iterator();
        while (iterator.hasNext()) {
            JSONObject contract_object = iterator.next();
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
