/*
 * Prints plain lines to standard output and error lines to standard error, with lines prefixed by
 * DateTimeUtil's current time string and " - ".
 */
package com.eldaria.iot.client.core.utils;

public final class LogUtils {
	private static final String LOG_DIVIDE = " - ";

	public static void log(String log) {
		System.out.println(log);
	}

	public static void logWithTime(String log) {
		System.out.println(DateTimeUtil.getCurrDateTimeStr() + LOG_DIVIDE + log);
	}

	/**
	 * Prints one header line holding the time, the message and e's class, then one line per stack
	 * frame of e, so e must not be null.
	 */
	public static void error(String error, Throwable e) {
		StringBuilder sb = new StringBuilder(DateTimeUtil.getCurrDateTimeStr());
		sb.append(LOG_DIVIDE).append(error).append(LOG_DIVIDE);
		sb.append("ex : " + e.getClass()).append(LOG_DIVIDE);
		sb.append("stackTrace : ");
		System.err.println(sb.toString());// 错误信息

		StackTraceElement[] traces = e.getStackTrace();
		for (StackTraceElement trace : traces) {
			System.err.println(trace.toString());
		}
	}

	public static void error(String error) {
		System.err.println(DateTimeUtil.getCurrDateTimeStr() + LOG_DIVIDE + error);
	}
}
