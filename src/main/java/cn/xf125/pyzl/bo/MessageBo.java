/*
 * A location message between two phones: sender and receiver numbers, coordinates, address, city
 * and text, each with a getter and a setter. Being Serializable, a message can be passed as a
 * single Intent extra.
 */
package cn.xf125.pyzl.bo;

import java.io.Serializable;

/**
 * 位置消息
 *
 */
public class MessageBo implements Serializable {
	
	// The fields are public because ACT_Network.getRequestParams posts public fields only.
	public String from_phone;
	/**
	 * The receiver's number; ChatAdapter and MessageAdapter show only from_phone.
	 */
	public String to_phone;
	/**
	 * Coordinates that are never set stay at 0.0.
	 */
	public double latitude;
	public double longitude;
	public String address;
	public String city;
	public String message;
	
	public String getFrom_phone() {
		return from_phone;
	}
	public void setFrom_phone(String from_phone) {
		this.from_phone = from_phone;
	}
	public String getTo_phone() {
		return to_phone;
	}
	public void setTo_phone(String to_phone) {
		this.to_phone = to_phone;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
