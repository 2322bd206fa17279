// Stand-in for Baidu's search servers' place data: the places file places.csv beside this class on the class path.
package com.baidu.mapapi.search;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {
	private static List<PoiInfo> places;

	private Places() {
	}

	public static synchronized List<PoiInfo> all() {
		if (places == null) {
			places = load();
		}
		List<PoiInfo> copies = new ArrayList<PoiInfo>();
		for (PoiInfo p : places) {
			copies.add(copy(p));
		}
		return copies;
	}

	public static List<PoiInfo> near(final LatLng point, double radiusMeters) {
		List<PoiInfo> result = new ArrayList<PoiInfo>();
		for (PoiInfo p : all()) {
			if (distance(point, p.location) <= radiusMeters) {
				result.add(p);
			}
		}
		Collections.sort(result, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(point, a.location), distance(point, b.location));
			}
		});
		return result;
	}

	public static double distance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	public static boolean sameCity(String a, String b) {
		return a != null && b != null && cityKey(a).equals(cityKey(b)) && !cityKey(a).isEmpty();
	}

	private static String cityKey(String city) {
		String c = city.trim();
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	private static PoiInfo copy(PoiInfo p) {
		PoiInfo c = new PoiInfo();
		c.city = p.city;
		c.name = p.name;
		c.address = p.address;
		c.location = p.location;
		return c;
	}

	private static List<PoiInfo> load() {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		InputStream in = Places.class.getResourceAsStream("places.csv");
		if (in == null) {
			throw new IllegalStateException("places.csv is not on the class path");
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split(",");
				PoiInfo p = new PoiInfo();
				p.city = f[0].trim();
				p.name = f[1].trim();
				p.address = f[2].trim();
				p.location = new LatLng(Double.parseDouble(f[3].trim()), Double.parseDouble(f[4].trim()));
				list.add(p);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read places.csv", e);
		}
		return Collections.unmodifiableList(list);
	}
}
