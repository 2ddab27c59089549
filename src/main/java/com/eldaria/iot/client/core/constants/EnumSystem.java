package com.eldaria.iot.client.core.constants;

/** 设备的操作系统 */
public enum EnumSystem {

	/**
	 * 安卓
	 */
	ANDROID,
	/**
	 * 单片机
	 */
	MCU,
	/**
	 * windows
	 */
	WINDOWS;

}
