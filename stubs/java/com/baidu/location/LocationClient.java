// Stand-in for the Baidu location SDK's LocationClient: the fix comes from the system property baidu.location ("latitude,longitude,city,address").
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String LOCATION_PROPERTY = "baidu.location";
	/**
	 * Every fix reports this radius, not its measured accuracy.
	 */
	private static final float RADIUS = 30f;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	/**
	 * One fix per start or requestLocation call; the scan span and coordinate type are never read,
	 * whereas Baidu's client repeats fixes at the set scan span.
	 */
	public void start() {
		if (!started) {
			started = true;
			deliver();
		}
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (started) {
			deliver();
		}
	}

	private void deliver() {
		final BDLocation location = readLocation();
		if (location == null) {
			return;
		}
		final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener l : targets) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation readLocation() {
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		String[] parts = value.split(",", 4);
		try {
			double latitude = Double.parseDouble(parts[0].trim());
			double longitude = Double.parseDouble(parts[1].trim());
			String city = null;
			String address = null;
			if (option.isNeedAddress) {
				city = parts.length > 2 ? parts[2].trim() : null;
				address = parts.length > 3 ? parts[3].trim() : null;
			}
			return new BDLocation(latitude, longitude, RADIUS, city, address);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
