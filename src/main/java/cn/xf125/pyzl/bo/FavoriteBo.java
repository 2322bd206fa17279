/*
 * A favourite place, holding its coordinates, city, remark and address, read through getters only.
 * Being Serializable, it can travel whole in an Intent extra or a Bundle.
 */
package cn.xf125.pyzl.bo;

import java.io.Serializable;

/**
 * 收藏的地点
 *
 */
public class FavoriteBo implements Serializable {
	
	double latitude;
	double longitude;
	String city;
	String remark;//收藏备注
	String address;
	
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getCity() {
		return city;
	}
	public String getRemark() {
		return remark;
	}
	public String getAddress() {
		return address;
	}
}
