/*
 * Result object carrying a success flag plus an optional message and data map. The static success
 * and error factories fix the flag and pass the rest to the matching BaseResult constructor.
 */
package com.eldaria.iot.client.core.common.result;

import java.util.Map;

/**
 * 返回信息。
 * <br>data 为message之外，业务添加的额外数据
 */
public class ClientResult extends BaseResult {

	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -7941285335590131396L;

	public ClientResult(boolean isSuccess) {
		super(isSuccess);
	}

	public ClientResult(boolean isSuccess, Map<String, Object> data) {
		super(isSuccess, data);
	}
	
	public ClientResult(boolean isSuccess, String message) {
		super(isSuccess, message);
	}

	public ClientResult(boolean isSuccess, String message, Map<String, Object> data) {
		super(isSuccess, message, data);
	}
	
	/**
	 * 成功
	 */
	public static ClientResult success() {
		return new ClientResult(true);
	}
	
	/**
	 * 成功
	 */
	public static ClientResult success(Map<String, Object> data) {
		return new ClientResult(true, data);
	}
	
	/**
	 * 成功
	 */
	public static ClientResult success(String message) {
		// Because overloads taking a String and a Map both exist, a bare success(null) or
		// error(null) does not compile; cast the argument to pick one.
		return new ClientResult(true, message);
	}
	
	/**
	 * 成功
	 */
	public static ClientResult success(String message, Map<String, Object> data) {
		return new ClientResult(true, message, data);
	}
	
	/**
	 * 错误
	 */
	public static ClientResult error() {
		return new ClientResult(false);
	}
	
	/**
	 * 错误
	 */
	public static ClientResult error(String message) {
		return new ClientResult(false, message);
	}
	
	/**
	 * 错误
	 */
	public static ClientResult error(Map<String, Object> data) {
		return new ClientResult(false, data);
	}

	/**
	 * 错误
	 */
	public static ClientResult error(String message, Map<String, Object> data) {
		return new ClientResult(false, message, data);
	}

}
