/*
 * Reads the kernel ARP table from /proc/net/arp into a map from IPv4 address to MAC address and a
 * list of the accepted MACs, as a lazily created singleton collector. collect() clears both
 * collections, parses the file line by line, and reports completion only when the run was not
 * cancelled. Callers then read the results through the two getters, which return the live
 * collections rather than copies.
 */
package kr.torvavik.phantom.android.collectorImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.torvavik.phantom.lib.collector.ARPCollector;
import kr.torvavik.phantom.lib.collector.NotAvailableNowException;

public class ARPCollectorImpl extends ARPCollector {
	
	private static final String LOG_TAG = ARPCollectorImpl.class.getSimpleName();
	private static ARPCollectorImpl singleInstance = null;
	/**
	 * Keyed by IP, so a repeated IP keeps the last MAC read, while arpTableData keeps every
	 * accepted MAC in file order, duplicates included.
	 */
	private HashMap<String, String> arpTable = new HashMap<String, String>();
	private ArrayList<String> arpTableData = new ArrayList<String>();
	
	private static final String arp_file = "/proc/net/arp";

	private static final String regexIP = "(\\d+\\.\\d+\\.\\d+\\.\\d+)";
	private static final Pattern patternIP = Pattern.compile(regexIP);
	private String status;
	
	// Singleton design pattern
	private static ReentrantLock singleInstanceLock = new ReentrantLock();
	public synchronized static void createInstance() {
		singleInstanceLock.lock();
		if(singleInstance == null) {
			singleInstance = new ARPCollectorImpl();
		}
		singleInstanceLock.unlock();
	}
	/**
	 * Creates the instance on first use, so calling createInstance beforehand is optional for this
	 * collector.
	 */
	public synchronized static ARPCollectorImpl getInstance() {
		singleInstanceLock.lock();
		if(singleInstance == null) {
			singleInstance = new ARPCollectorImpl();
		}
		singleInstanceLock.unlock();
		return singleInstance;
	}
	public synchronized static void destroyInstance() {
		singleInstanceLock.lock();
		singleInstance = null;
		singleInstanceLock.unlock();
	}

	private ARPCollectorImpl() {
	}
	
	@Override
	public HashMap<String, String> getARPTable() throws NotAvailableNowException {
		return arpTable;
	}
	@Override
	public ArrayList<String> getARPTableData() throws NotAvailableNowException {
		return arpTableData;
	}
	@Override
	public void init() {
		
	}
	@Override
	public void collect() {
		sayCollectingStarted();
		readArpTable();
		
		if(!isCancelled()){
			sayCollectingCompleted();
		}
	}
	
	private void readArpTable() {
		arpTable.clear();
		arpTableData.clear();
		try (BufferedReader br = new BufferedReader(new FileReader(new File(arp_file)))) { // open file for reading
			String line;  
			while((line = br.readLine()) != null) {
				
				// Cancelling stops reading and empties both collections.
				if(isCancelled()) {
					arpTable.clear();
					arpTableData.clear();
					return;
				}
				
				// Columns are separated by runs of spaces; in the /proc/net/arp layout, index 0 is
				// the IP address and index 3 the hardware address.
				String splitted[] = line.split(" +");
				
				String ip = splitted[0];
				String mac = splitted[3];
				Matcher matcherResponse;
					
				// The header line's first token is not a dotted IPv4 address, so the pattern
				// rejects it; rows whose MAC is all zeros are skipped as well.
				matcherResponse = patternIP.matcher(splitted[0]);
				if(matcherResponse.matches() && !mac.equals("00:00:00:00:00:00")) {
					arpTable.put(splitted[0], splitted[3]);
					arpTableData.add(splitted[3]);
					System.out.println(" ARPSpoofing ip = " + ip);
					System.out.println(" ARPSpoofing mac = " + mac);
					System.out.println(" ---------------- ARPSpoofing ---------------- ");
				}
			}    	         	  
		} catch (FileNotFoundException e) {  
			// On a read failure the collections stay empty or partly filled, and collect() still
			// reports completion unless cancelled.
			e.printStackTrace();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}   
	}
}
