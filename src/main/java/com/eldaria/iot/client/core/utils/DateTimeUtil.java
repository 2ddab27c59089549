/*
 * Formats the current time in the JVM's default time zone as yyyy-MM-dd HH:mm:ss. It uses one
 * shared formatter, which is immutable and thread-safe.
 */
package com.eldaria.iot.client.core.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 
 * 日期时间工具类
 */
public final class DateTimeUtil {

	/** 日期时间格式 */
	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * 
	 * 当前的本地时间, 格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrDateTimeStr() {
		return LocalDateTime.now().format(DATE_TIME_FORMATTER);
	}
}
