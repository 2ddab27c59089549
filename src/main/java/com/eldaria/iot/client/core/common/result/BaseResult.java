/*
 * Immutable base for operation results. It carries a success flag, an optional message and an
 * optional map of extra data; the shorter constructors pass null to the full one for whatever they
 * leave out.
 */
package com.eldaria.iot.client.core.common.result;

import java.io.Serializable;
import java.util.Map;

/**
 * 返回信息的基类
 * <br>isSuccess 是否成功, message 信息, data 业务添加的额外数据
 */
public abstract class BaseResult implements Serializable {

	private static final long serialVersionUID = 3215785961386742135L;

	/** 是否成功 */
	private final boolean isSuccess;
	/** 信息 */
	private final String message;
	/** 额外数据 */
	private final Map<String, Object> data;

	public BaseResult(boolean isSuccess) {
		this(isSuccess, null, null);
	}

	public BaseResult(boolean isSuccess, Map<String, Object> data) {
		this(isSuccess, null, data);
	}

	public BaseResult(boolean isSuccess, String message) {
		this(isSuccess, message, null);
	}

	public BaseResult(boolean isSuccess, String message, Map<String, Object> data) {
		this.isSuccess = isSuccess;
		this.message = message;
		this.data = data;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Returns the very map given to the constructor, or null when none was given.
	 */
	public Map<String, Object> getData() {
		return data;
	}

}
