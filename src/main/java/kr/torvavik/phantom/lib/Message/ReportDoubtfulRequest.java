/*
 * Serializes one doubtful-network report as
 * {"request":{"raptor_id":...,"doubtful":{latitude,longitude,ssid,bssid,result_id}}} from values
 * captured at construction.
 */
package kr.torvavik.phantom.lib.Message;

import kr.torvavik.phantom.lib.factor.Location;

import org.json.simple.JSONObject;

public class ReportDoubtfulRequest extends Request {
    private String raptor_id;
    private int detection_result_id;
    private Location location;
    private String ssid;
    private String bssid;

    public ReportDoubtfulRequest(String raptor_id, int detection_result_id, Location location, String ssid, String bssid) {
        this.raptor_id = raptor_id;
        this.detection_result_id = detection_result_id;
        this.location = location;
        this.ssid = ssid;
        this.bssid = bssid;
    }

    public String toJSONString() {
        JSONObject doubtful_object = new JSONObject();
        // Location is dereferenced here, so a null location passed to the constructor makes
        // toJSONString throw NullPointerException.
        doubtful_object.put("latitude", location.getLatitude());
        doubtful_object.put("longitude", location.getLongitude());
        doubtful_object.put("ssid", ssid);
        doubtful_object.put("bssid", bssid);
        // The detection result id goes out under the shorter key "result_id".
        doubtful_object.put("result_id", detection_result_id);

        JSONObject report_object = new JSONObject();
        // raptor_id sits beside the doubtful object, not inside it.
        report_object.put("raptor_id", raptor_id);
        report_object.put("doubtful", doubtful_object);

        JSONObject request_object = new JSONObject();
        request_object.put(REQUEST, report_object);

        return request_object.toJSONString();
    }

}
