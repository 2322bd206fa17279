// Stand-in for the Baidu map SDK's BaiduMap: the map's state (status, my-location, overlays) without a renderer.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 21f;

	private MapStatus status = new MapStatus(new LatLng(39.915119, 116.403963), 12f);
	private boolean myLocationEnabled;
	private MyLocationConfiguration locationConfiguration;
	private MyLocationData locationData;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMapStatusChangeListener statusListener;
	private OnMapLongClickListener longClickListener;

	BaiduMap() {
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		MapStatus old = status;
		LatLng target = update.target != null ? update.target : old.target;
		// Start, change and finish are all reported at once inside this call, with none of the
		// gradual animation Baidu's map performs.
		status = new MapStatus(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom)));
		OnMapStatusChangeListener l = statusListener;
		if (l != null) {
			l.onMapStatusChangeStart(old);
			l.onMapStatusChange(status);
			l.onMapStatusChangeFinish(status);
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.build();
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	void longClick() {
		if (longClickListener != null) {
			// The map centre is passed here, not the pressed point as in Baidu's map.
			longClickListener.onMapLongClick(status.target);
		}
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}
}
