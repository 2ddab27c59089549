/*
 * Collects shared literal values so callers use named constants: cookie defaults, the scheme name
 * "https", the numbers -1, 0, 1, 10, 100 and 1000 as Integer, Long and BigDecimal, the string
 * forms of 0, 1, 10 and 100, and one-character punctuation strings. Larger values are derived from
 * smaller ones during class initialization. INT_100 is INT_10 * INT_10 = 100 after unboxing and
 * reboxing, and INT_1000 is 100 * 10 = 1000. STR_100 is INT_100.toString(), giving "100". Field
 * order matters, because each derived field reads ones declared above it.
 */
package com.eldaria.iot.client.core.constants;

import java.math.BigDecimal;

/**
 * 常量配置
 */
public final class Constants {

	public static final String COOKIE_PATH = "/";
	public static final String COOKIE_DOMAIN = "";
	
	/**
	 * Negative like INT_1_NEGATIVE, but held as a primitive int rather than a boxed Integer.
	 */
	public static final int DEFAULT_LOGIN_COOKIE_MAXAGE = -1;
	
	public static final String HTTPS = "https";
	
	/** INT - -1 */
	public static final Integer INT_1_NEGATIVE = -1;
	/** INT - 0 */
	public static final Integer INT_0 = 0;
	/** INT - 1 */
	public static final Integer INT_1 = 1;
	/** INT - 10 */
	public static final Integer INT_10 = 10;
	/** INT - 100 */
	public static final Integer INT_100 = INT_10 * INT_10;
	/** INT - 1000 */
	public static final Integer INT_1000 = INT_100 * INT_10;
	
	/** Long - 0 */
	public static final Long LONG_0 = 0L;
	/** Long - 1 */
	public static final Long LONG_1 = 1L;
	/** Long - 10 */
	public static final Long LONG_10 = 10L;
	/** Long - 100 */
	public static final Long LONG_100 = LONG_10 * LONG_10;
	/** Long - 1000 */
	public static final Long LONG_1000 = LONG_100 * LONG_10;
	
	/** BIG_DECIMAL - 0 */
	public static final BigDecimal BIGDECIMAL_0 = BigDecimal.ZERO;
	/** BIG_DECIMAL - 1 */
	public static final BigDecimal BIGDECIMAL_1 = BigDecimal.ONE;
	/** BIG_DECIMAL - 10 */
	public static final BigDecimal BIGDECIMAL_10 = BigDecimal.TEN;
	/** BIG_DECIMAL - 100 */
	public static final BigDecimal BIGDECIMAL_100 = BigDecimal.TEN.multiply(BigDecimal.TEN);
	/** BIG_DECIMAL - 1000 */
	public static final BigDecimal BIGDECIMAL_1000 = BigDecimal.TEN.multiply(BIGDECIMAL_100);
	
	/** String - 0 */
	public static final String STR_0 = INT_0.toString();
	/** String - 1 */
	public static final String STR_1 = INT_1.toString();
	/** String - 10 */
	public static final String STR_10 = INT_10.toString();
	/** String - 100 */
	public static final String STR_100 = INT_100.toString();
	
	/** String - .ftl(后缀) */
	public static final String STR_FTL_SUFFIX = ".ftl";
	/** String - 空格 */
	public static final String STR_SPACE = " ";
	/** String - 逗号 */
	public static final String STR_COMMA = ",";
	/** String - # */
	public static final String STR_HASH = "#";
	/** String - / */
	public static final String STR_SLASH = "/";
	/** String - . */
	public static final String STR_POINT = ".";
	/** String - : */
	public static final String STR_COLON = ":";
	/** String - = */
	public static final String STR_EQUAL = "=";
	/** String - + */
	public static final String STR_ADD = "+";
	/** String - * */
	public static final String STR_ASTERISK = "*";
	/** String - ? */
	public static final String STR_QUESTION = "?";
	/** String - ! */
	public static final String STR_EXCLAMATION = "!";
	/** String - % */
	public static final String STR_PERCENT = "%";
	/** String - line */
	public static final String STR_LINE = "-";
	/** String - line under */
	public static final String STR_LINE_UNDER = "_";
}
