/*
 * Flags ARP spoofing when the collector's list of ARP entries contains any entry more than once.
 * examine must run first: it clears the previous result, reads both the map and the list form of
 * the table, and splits the list into first occurrences and repeats. It marks the score available
 * only when both reads succeed. getScore then reports 100 for spoofed and 0 otherwise.
 */
package kr.torvavik.phantom.lib.detection.item;

import java.util.ArrayList;
import java.util.HashMap;

import kr.torvavik.phantom.lib.collector.ARPCollector;
import kr.torvavik.phantom.lib.collector.NotAvailableNowException;

public class ARPSpoofing extends DetectionEvaluator {

    private ARPCollector arpCollector;

    private boolean arpSpoofed;

    private GetARPSpoofingPolicy policy;

    public interface GetARPSpoofingPolicy extends DetectionEvaluator.GetDetectionPoint{

    }
    public ARPSpoofing(GetARPSpoofingPolicy policy) {
        this.policy = policy;
    }
    public void setArpCollector(ARPCollector arpCollector) {
        this.arpCollector = arpCollector;
    }
    @Override
    public void examine() {

        // Cleared first, so a failed read makes getScore throw instead of returning the previous
        // run's verdict.
        scoreAvailable = false;

        arpSpoofed =false;

        if (arpCollector == null) {
            // A missing collector is thrown to the caller, while an unavailable table is caught
            // below.
            throw new NullPointerException("ARP Collector is referencing null.");
        }
        try {
            HashMap<String, String> arpTable = arpCollector.getARPTable();
            ArrayList<String> arpTableData = arpCollector.getARPTableData();

            ArrayList<String> arpInsertList = new ArrayList<>();
            ArrayList<String> arpUpdateList = new ArrayList<>();
            System.out.println(" ARPSpoofing arpTable : "+arpTableData);

            System.out.println(" ARPSpoofing arpTable = " + arpTable);

            for(String str : arpTableData){
                System.out.println("list = "+str);
            }

            // Exact string duplicates go to the update list, so [a, b, a] gives insert [a, b] and
            // update [a]; contains is a linear scan, which makes this loop quadratic in the list
            // size.
            for(String str :arpTableData){
                if(!arpInsertList.contains(str)){
                    arpInsertList.add(str);
                }else {
                    arpUpdateList.add(str);
                }

            }
            System.out.println("================");

            int insertCount = 0;
            for(String str : arpInsertList){
                System.out.println("insertList = "+str);
                insertCount++;
            }
            System.out.println("================insertList");
            int updateCount = 0;
            for(String str : arpUpdateList){
                System.out.println("updateList = "+str);
                updateCount++;
            }
            System.out.println("================updateList");
            System.out.println("insertList finish================"+arpInsertList);
            System.out.println("updateList finish================"+insertCount);
            System.out.println("updateList finish================"+arpUpdateList);
            System.out.println("updateList finish================"+updateCount);
            System.out.println("================");

            // A single repeated entry is enough to flag spoofing.
            if(arpUpdateList.size() > 0){
                arpSpoofed = true;
            }else {
                arpSpoofed = false;
            }

            scoreAvailable = true;
        } catch (NotAvailableNowException e) {
            // Unavailable data is only logged, and scoreAvailable stays false.
            e.printStackTrace();
        }
    }

    @Override
    public int getScore() throws IllegalStateException {

        if (!scoreAvailable) {
            throw new IllegalStateException();
        }
        return arpSpoofed ? 100 : 0; //ok 0 not ok 100
    }
}
