/*
 * Protocol constants for the text frames this client sends. A frame starts with the head "_" and
 * ends with "\r\n", and carries a two-letter type, a three-character command code and a
 * six-character session id. Frames are built with String.format from templates whose %s slots the
 * caller fills.
 */
package com.eldaria.iot.client.core.constants;

public final class Command {
	
	public static final byte HEAD = 0x5F;
	public static final String HEAD_STR = "_";
	
	/**
	 * CommandBean.checkBase rejects any command code whose length differs; every BASE_CMD_ value
	 * has this length.
	 */
	public static final int CMD_LENGTH = 3;
	
	/** 默认的6位sessionId - 000000 (0x30 0x30 0x30 0x30 0x30 0x30)*/
	public static final byte[] DEFAULT_SESSION_ID = { 0x30, 0x30, 0x30, 0x30, 0x30, 0x30 };
	/**
	 * Its length must equal SESSION_ID_LENGTH, because checkBase substitutes it for an empty
	 * session id and then checks that length.
	 */
	public static final String DEFAULT_SESSION_ID_STR = "000000";
	/** SessionId长度 */
	public static final int SESSION_ID_LENGTH = 6;
	/** 默认长度 */
	public static final String DEFAULT_LENGTH = "000";
	
	public static final byte DIVIDE = 0x2F;
	public static final String DIVIDE_STR = "/";
	
	/** 响应结尾_一位标识 */
	public static final byte END1 = 0x0D;
	/** 响应结尾_二位标识 */
	public static final byte END2 = 0x0A;
	/** 响应结尾标识 - 换行 */
	public static final byte[] END = new byte[] { END1, END2 };
	public static final String END_STR = "\r\n";
	
	/** 返回语句处理分隔符 */
	public static final String DATA_DIVIDE = "#/#";
	/** 桥连通消息 - 关闭进口门并返回 */
	public static final String BASE_CMD_AAA = "AAA";
	public static final String BASE_CMD_ADV = "ADV";
	public static final String BASE_CMD_AID = "AID";
	public static final String BASE_CMD_AXT = "AXT";
	public static final String BASE_CMD_ASY = "ASY";
	/** 查询商品是否都正常 - 设备自检 */
	public static final String BASE_CMD_AXA = "AXA";
	/** 远程开仓 */
	public static final String BASE_CMD_AXB = "AXB";
	/** 出货 */
	public static final String BASE_CMD_AAB = "AAB";
	/** 关闭进货门 */
	public static final String BASE_CMD_AAC = "AAC";
	/** 打开进货门 */
	public static final String BASE_CMD_AAD = "AAD";
	
	/**
	 * Five %s slots follow the head; SEND_PING is the text it yields from "PG", "AXT", "000000"
	 * and the remaining "001P".
	 */
	public static final String SEND_TEMPLATE = "_%s%s%s%s%s" + END_STR;
	/** 连接调度服务器命令模板*/
	public static final String SEND_DISPATCHER = BASE_CMD_AXT + "%s" + END_STR;
	/** 连接调度服务器返回值 */
	public static final String RECV_DISPATCHER = "OK";
	/** PING命令 */
	public static final String SEND_PING = "_PG" + BASE_CMD_AXT + DEFAULT_SESSION_ID_STR + "001P" + END_STR;
	
	/** 发送IMIE */
	public static final String SEND_IMIE = "_DV" + BASE_CMD_ADV + DEFAULT_SESSION_ID_STR + "%s%s" + END_STR;
	/** 发送ICCID */
	public static final String SEND_ICCID = "_ID" + BASE_CMD_AID + DEFAULT_SESSION_ID_STR + "%s%s" + END_STR;
	
}
