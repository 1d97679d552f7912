/*
 * Reads the current Wi-Fi DHCP settings and MAC address into a Network value, as a singleton that
 * createInstance(context) must set up before getInstance(). collect() replaces the stored Network
 * on each run, and getNetwork() returns the latest one, or null before the first collect. DhcpInfo
 * gives addresses as ints with the first octet in the low byte, and ipToAddress turns each into
 * dotted text. isNetworkAvailable is a separate static connectivity check.
 */
package kr.torvavik.phantom.android.collectorImpl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.locks.ReentrantLock;

import kr.torvavik.phantom.lib.collector.NetworkCollector;
import kr.torvavik.phantom.lib.factor.Network;

public class NetworkCollectorImpl extends NetworkCollector {

	private static final String LOG_TAG = NetworkCollectorImpl.class.getSimpleName();
	private static NetworkCollectorImpl singleInstance = null;
	private Context applicationContext;
	private Network network;
	
	// Singleton design pattern
	private static ReentrantLock singleInstanceLock = new ReentrantLock();
	public synchronized static void createInstance(Context context) {
		singleInstanceLock.lock();
		if(singleInstance == null) {
			singleInstance = new NetworkCollectorImpl(context);
		}
		singleInstanceLock.unlock();
	}
	public synchronized static NetworkCollectorImpl getInstance() throws NullPointerException {
		singleInstanceLock.lock();
		
		if(singleInstance == null) {
			singleInstanceLock.unlock();
			throw new NullPointerException();
		} else {
			singleInstanceLock.unlock();
			return singleInstance;
		}
	}
	public synchronized static void destroyInstance() {
		singleInstanceLock.lock();
		singleInstance = null;
		singleInstanceLock.unlock();
	}
	
	/**
	 * A connected or connecting active network gives true. Otherwise, including when there is no
	 * active network info, the answer falls back to whether the system default network is active.
	 */
	public static synchronized boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if(networkInfo == null) {
			boolean isDefaultNetworkActive = cm.isDefaultNetworkActive();
			Log.d(LOG_TAG, "Active network info is null, but Default Network is " + (isDefaultNetworkActive ? "" : "not") + "active");
			return isDefaultNetworkActive;
		} else if(networkInfo.isConnectedOrConnecting()) {
			Log.d(LOG_TAG, "Active network is connected or connecting");
            return true;
		} else {
			boolean isDefaultNetworkActive = cm.isDefaultNetworkActive();
			Log.d(LOG_TAG, "Active network info is not connected, but Default Network is " + (isDefaultNetworkActive ? "" : "not") + "active");
			return isDefaultNetworkActive;
		}
	}
	
	
	private NetworkCollectorImpl(Context context) {
		this.applicationContext = context.getApplicationContext();
	}

	@Override
	public Network getNetwork() {
		return this.network;
	}

	@Override
	public void init() {
	}

	@Override
	public void collect() {
		sayCollectingStarted();
		
		WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		
		network = new Network();
		network.setIp(ipToAddress(dhcpInfo.ipAddress));
		network.setNetmask(ipToAddress(dhcpInfo.netmask));
		network.setSubnet(ipToAddress(dhcpInfo.ipAddress & dhcpInfo.netmask));
		network.setGateway(ipToAddress(dhcpInfo.gateway));
		network.setDns(ipToAddress(dhcpInfo.dns1));
		network.setMac(wifiManager.getConnectionInfo().getMacAddress());
		
		Log.d(LOG_TAG, "IP : " + network.getIp());
		Log.d(LOG_TAG, "Netmask : " + network.getNetmask());
		Log.d(LOG_TAG, "Subnet : " + network.getSubnet());
		Log.d(LOG_TAG, "Gateway : " + network.getGateway());
		Log.d(LOG_TAG, "DNS : " + network.getDns());
		Log.d(LOG_TAG, "MAC : " + network.getMac());
		
		sayCollectingCompleted();
	}
	
	/**
	 * Converts a little-endian int address (as given by DhcpInfo) to its textual form.
	 */
	protected static String ipToAddress(int ip) {
		// toByteArray gives the int's two's-complement bytes most significant first and drops
		// redundant leading bytes; for 0x0101A8C0 it gives 01 01 A8 C0.
		byte[] bytes = BigInteger.valueOf(ip).toByteArray();
		int addrLen = 4; // ipv4 as default
 		if(bytes.length > 4 && bytes.length < 16) {
            addrLen = 16;
        }
		byte[] addr = new byte[addrLen];
		// Copies those bytes in reverse into the front of addr, so 01 01 A8 C0 becomes C0 A8 01
		// 01, shown as 192.168.1.1. When fewer than four bytes came back, the rest stay zero, so 0
		// gives 0.0.0.0.
		for (int i = 0; i < bytes.length; i++) {
			addr[i] = bytes[bytes.length - i - 1];
		}
		
		InetAddress address;
		try {
			address = InetAddress.getByAddress(addr);
		} catch (UnknownHostException e) {
			Log.e(LOG_TAG, Log.getStackTraceString(e));
			// An address that InetAddress rejects yields an empty string rather than an exception.
			return "";
		}
		
		return address.getHostAddress();
	}
}
