/*
 * Holds one stored network check: the result id, SSID, BSSID, time and two safety flags. All are
 * set once in the constructor and have no setters. RaptorDBHelper writes these fields to its
 * check_results table and rebuilds instances from its rows.
 */
package kr.torvavik.phantom.android.util;

import java.util.Date;

public class CheckResult {

    private int result_id;
    private String ssid;
    private String bssid;
    private Date datetime;
    private boolean safe_ap;
    private boolean safe_check;

    public CheckResult(int result_id, String ssid, String bssid, Date datetime, boolean safe_ap, boolean safe_check) {
        this.result_id = result_id;
        this.ssid = ssid;
        this.bssid = bssid;
        this.datetime = datetime;
        this.safe_ap = safe_ap;
        this.safe_check = safe_check;
    }

    public int getResultID() {
        return result_id;
    }

    public String getSSID() {
        return ssid;
    }

    public String getBSSID() {
        return bssid;
    }

    public Date getDatetime() {
        return datetime;
    }

    public boolean isSafeAP() {
        return safe_ap;
    }

    public boolean isSafeCheck() {
        return safe_check;
    }
}
