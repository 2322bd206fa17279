package me.albenia;

/**
 * 服务器返回结果的基类
 *
 */
public class BaseBo {
	
	/**
	 * "0" means success; any other code is an error described by errorMessage.
	 */
	private String errorCode;
	private String errorMessage;
	
	public String getErrorCode() {
		return errorCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public boolean isSuccess() {
		return "0".equals(errorCode);
	}
}
