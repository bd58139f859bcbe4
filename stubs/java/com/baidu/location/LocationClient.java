/*
 * Stand-in for the Baidu location SDK (a service and a device, not rebuilt here).
 * requestLocation() reports, on the main thread, the fix given by the system properties
 * intelem.location.citycode, .city, .district and .address; with none set, a failed fix (nulls).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context, LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		final BDLocation fix = new BDLocation(System.getProperty("intelem.location.citycode"),
				System.getProperty("intelem.location.address"), System.getProperty("intelem.location.district"),
				System.getProperty("intelem.location.city"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (started) {
						listener.onReceiveLocation(fix);
					}
				}
			}
		});
		return 0;
	}
}
