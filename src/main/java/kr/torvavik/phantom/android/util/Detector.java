/*
 * Holds a process-wide registry of named evaluators, runs them together and sums their scores.
 * Callers register evaluators with add, call examine to run each one, then call getScore to total
 * the results of those that are DetectionEvaluator instances. Creation and destruction of the
 * singleton happen under one lock. After destroyInstance, the next getInstance returns a new,
 * empty detector.
 */
package kr.torvavik.phantom.android.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import kr.torvavik.phantom.lib.detection.item.DetectionEvaluator;
import kr.torvavik.phantom.lib.detection.item.Evaluator;

public class Detector {

    public static final String AUTHENTICATED_ASSOC = "AuthenticatedAssoc";
    public static final String ARP_SPOOFING = "ARPSpoofing";
    public static final String URL_FOLLOWING = "UrlFollowing";
    public static final String ROUTE_COMPARISON = "RouteComparison";
    public static final String DUPLICATE_SSID = "DuplicateSSID";
    public static final String ALTERED_WEBPAGE = "AlteredWebpage";
    public static final String TRUSTED_SSL = "TrustedSSL";

    private static final String LOG_TAG = "Detector";

    private static Detector singletonInstance = null;
    private static ReentrantLock singletonInstanceLock = new ReentrantLock();

    /**
     * Keyed by evaluator name. HashMap keeps no fixed order, so examine and getScore visit
     * evaluators in no set order.
     */
    private HashMap<String, Evaluator> evaluators = new HashMap<String, Evaluator>();

    /**********************************************************************************************
     * Static methods
     *********************************************************************************************/

    public static Detector getInstance() {
        singletonInstanceLock.lock();
        if (singletonInstance == null) {
            singletonInstance = new Detector();
        }
        singletonInstanceLock.unlock();

        return singletonInstance;
    }

    public static void destroyInstance() {
        singletonInstanceLock.lock();
        if (singletonInstance != null) {
            singletonInstance = null;
        }
        singletonInstanceLock.unlock();
    }

    /**********************************************************************************************
     * Constructors
     *********************************************************************************************/

    protected Detector() {
    }

    /**********************************************************************************************
     * Public methods
     *********************************************************************************************/

    public void add(String name, Evaluator new_evaluator) {
        // An existing name keeps its first evaluator and a second add under that name is ignored,
        // so remove the old one first to replace it.
        if (!evaluators.containsKey(name)) {
            evaluators.put(name, new_evaluator);
        }
    }

    public void remove(String name) {
        evaluators.remove(name);
    }

    public void removeAll() {
        evaluators.clear();
    }

    public void examine() {
        Iterator<Evaluator> it = evaluators.values().iterator();
        while(it.hasNext()) {
            Evaluator item = it.next();

            // A failing evaluator's exception is printed and the loop goes on, so the remaining
            // evaluators still run.
            try {
                item.examine();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Evaluator getEvaluator(String name) {
        return evaluators.get(name);
    }

    public int getScore() {
        int score = 0;

        Iterator<Evaluator> it = evaluators.values().iterator();
        while(it.hasNext()) {
            Evaluator item = it.next();

            // Other Evaluator kinds add nothing. For example, two detection evaluators scoring 3
            // and 5 plus one plain evaluator give a total of 8.
            if (item instanceof DetectionEvaluator) {
                try {
                    score += ((DetectionEvaluator) item).getScore();
                    Log.e(LOG_TAG, "항목 = " + item.toString());
                    Log.e(LOG_TAG, "점수 = " + ((DetectionEvaluator) item).getScore());
                } catch (IllegalStateException e) {
                    Log.e(LOG_TAG, Log.getStackTraceString(e));
                }
            }
        }

        return score;
    }
}
