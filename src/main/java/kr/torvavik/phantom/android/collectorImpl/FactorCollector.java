/*
 * Runs a set of named collectors in parallel and waits for them all to finish. collect() starts
 * one thread per collector, then polls every 500 ms. Each pass counts the collectors reporting
 * isCollected(), passes the percentage to the rate callback and asks the cancel callback whether
 * to stop. When every collector is done and nothing was cancelled, the completed callback fires.
 * cancel() may arrive from another thread, hence the volatile flag, and it also cancels each
 * collector; collectAsync() runs the same sequence on a new thread.
 */
package kr.torvavik.phantom.android.collectorImpl;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import kr.torvavik.phantom.lib.collector.Collector;

public class FactorCollector {
	private static final String LOG_TAG = FactorCollector.class.getSimpleName();
	
	public static final String FACTOR_LOCATION = "Location";
	public static final String FACTOR_ARP = "ARP";
	public static final String FACTOR_ROUTE = "Route";
	public static final String FACTOR_WIFICONNECTIVITY = "WifiConnectivity";
	public static final String FACTOR_NETWORK = "Network";
	
	// callbacks
	public interface CollectingFactorsUpdateRateCallback {
		void onUpdateRate(int rate);
	}
	private CollectingFactorsUpdateRateCallback collectingFactorsUpdateRateCallback = null;
	public void setCollectingFactorsUpdateRateCallback(CollectingFactorsUpdateRateCallback callback) {
		this.collectingFactorsUpdateRateCallback = callback;
	}
	public interface CollectingFactorsCompletedCallback {
		void onCollectingFactorsCompleted();
	}
	private CollectingFactorsCompletedCallback collectingFactorsCompletedCallback = null;
	public void setCollectingFactorsCompletedCallback(CollectingFactorsCompletedCallback callback) {
		this.collectingFactorsCompletedCallback = callback;
	}
	public interface CollectingFactorsIsCollectingCancelledCallback {
		boolean isCheckCollectingCancelled();
	}
	private CollectingFactorsIsCollectingCancelledCallback collectingFactorsIsCollectingCancelledCallback = null;
	public void setCollectingFactorsIsCollectingCancelledCallback(CollectingFactorsIsCollectingCancelledCallback callback) {
		this.collectingFactorsIsCollectingCancelledCallback = callback;
	}
	
	private HashMap<String, Collector> collectors;	
	private volatile boolean cancelled;
	
	
	public FactorCollector() {
		this.collectors = new HashMap<String, Collector>();
	}
	
	/**
	 * Keeps the first collector registered under a name and ignores any later one with the same
	 * name; use replace to swap it.
	 */
	public void add(String name, Collector collector) {
		if(!this.collectors.containsKey(name)) {
			this.collectors.put(name, collector);
		}
	}
	
	public void replace(String name, Collector collector) {
		this.collectors.remove(name);
		this.add(name, collector);
	}
	
	public void reset() {
		this.collectors.clear();
	}
	
	/**
	 * Clears the flag first so an instance cancelled on an earlier run can collect again; blocks
	 * the calling thread until all collectors finish or the run is cancelled.
	 */
	public void collect() {
		this.cancelled = false;
		startCollectors();
		waitForCollectorsCompleted();
		if(!this.cancelled) {
			callback();
		}
	}
	public void collectAsync() {
        Thread threadForCollect = new Thread(new Runnable() {
			
			@Override
			public void run() {
				collect();
			}
		});
        threadForCollect.start();
	}
	
	public void cancel() {
		Log.d(LOG_TAG, "cancelled");
		this.cancelled = true;
		for(Collector collector : this.collectors.values()) {
			collector.cancel();
		}
	}
	
	/**
	 * Each collector is marked started on the calling thread before its own thread starts, so all
	 * of them are marked before the wait begins.
	 */
	private void startCollectors() {
		for(Collector collector : this.collectors.values()) {
			collector.sayCollectingStarted();
			startCollectorThread(collector);
		}
	}
	
	private void startCollectorThread(final Collector collector) {
		Runnable startCollecting = new Runnable() {
			@Override
			public void run() {
				try {
					collector.asyncCollect();
				} catch (Exception e) {
					// A failure is logged and ends this collector's part, so the wait does not poll
					// for it forever.
					Log.e(LOG_TAG, Log.getStackTraceString(e));
					collector.sayCollectingCompleted();
				}
			}
		};
		Thread thread = new Thread(startCollecting);
		thread.start();
	}
	
	private void waitForCollectorsCompleted() {
		while(!this.cancelled) {
			
			// The count is rebuilt on every pass. For example, 3 of 4 collected gives 3*100/4 =
			// 75, and integer division makes 1 of 3 give 33. With no collectors the rate is 100
			// and the loop ends on its first pass, since 0 equals the size 0.
			int finishedCollectors = 0;
			Log.d(LOG_TAG, this.collectors.size() + " collectors");
			
			for(Map.Entry<String, Collector> elem : this.collectors.entrySet()) {
				if(elem.getValue().isCollected()) {
					Log.d(LOG_TAG, elem.getKey() + " has collected");
					finishedCollectors++;
				}
			}
			
			Log.d(LOG_TAG, finishedCollectors + " collectors have collected");
			
			if(this.collectingFactorsUpdateRateCallback != null) {
				// 컬렉터들의 업데이트 비율을 계산해서 콜백 함수에 전달
				this.collectingFactorsUpdateRateCallback.onUpdateRate(
						this.collectors.isEmpty() ? 100 : finishedCollectors * 100 / this.collectors.size());
			}
			
			if(finishedCollectors == this.collectors.size()) {	// 모든 컬렉터가 완료되었을 경우
				break;
			}
			
			// 컬렉팅 취소 상태 여부 검사
			if(this.collectingFactorsIsCollectingCancelledCallback != null 
					&& this.collectingFactorsIsCollectingCancelledCallback.isCheckCollectingCancelled()) {
				// 컬렉팅이 취소되었을 경우
				this.cancel();
			}
			
			// The sleep is skipped once cancelled so the loop ends at once; an interrupt only cuts
			// the sleep short, and polling then continues.
			if(!this.cancelled) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Log.e(LOG_TAG, "Collecting must have been cancelled");
				}
			}
		}
	}
	
	private void callback() {
		if(this.collectingFactorsCompletedCallback != null) {
			this.collectingFactorsCompletedCallback.onCollectingFactorsCompleted();
		}
	}
}
