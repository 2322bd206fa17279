package cn.xf125.pyzl.bo;

import me.albenia.BaseBo;

/**
 * 登录用户
 *
 */
public class LoginUserBo extends BaseBo {
	
	String phone;
	/**
	 * Sent to the server as the Cookie header by CookieRequest.
	 */
	String token;
	
	public String getPhone() {
		return phone;
	}
	public String getToken() {
		return token;
	}
}
