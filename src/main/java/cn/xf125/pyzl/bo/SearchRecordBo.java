/*
 * A search history entry made of a keyword, a city and an optional point, written as a Parcelable
 * so it can pass between components. CREATOR must read the fields in the order writeToParcel
 * writes them: keyword, city, a presence flag, then latitude and longitude. The getters are
 * read-only and a record is built whole through the constructor.
 */
package cn.xf125.pyzl.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * 搜索记录
 *
 */
public class SearchRecordBo implements Parcelable {
	
	String keyword;
	String city;
	/**
	 * Null when the record is a bare keyword to search for in the city.
	 */
	LatLng location;
	
	public SearchRecordBo(String keyword, String city, LatLng location) {
		this.keyword = keyword;
		this.city = city;
		this.location = location;
	}
	
	public String getKeyword() {
		return keyword;
	}
	public String getCity() {
		return city;
	}
	public LatLng getLocation() {
		return location;
	}
	
	@Override
	public int describeContents() {
		// 0 because the record holds no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(keyword);
		dest.writeString(city);
		// A flag first, so a null location is read back as null.
		if (location == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeDouble(location.latitude);
			dest.writeDouble(location.longitude);
		}
	}
	
	public static final Parcelable.Creator<SearchRecordBo> CREATOR = new Parcelable.Creator<SearchRecordBo>() {
		@Override
		public SearchRecordBo createFromParcel(Parcel source) {
			String keyword = source.readString();
			String city = source.readString();
			LatLng location = null;
			// Any nonzero flag means two doubles follow. They are read only in that case, which
			// keeps the reads aligned with what was written.
			if (source.readInt() != 0) {
				double latitude = source.readDouble();
				double longitude = source.readDouble();
				location = new LatLng(latitude, longitude);
			}
			return new SearchRecordBo(keyword, city, location);
		}

		@Override
		public SearchRecordBo[] newArray(int size) {
			// Lets Android build typed arrays of records, for example for parcelled lists.
			return new SearchRecordBo[size];
		}
	};
}
