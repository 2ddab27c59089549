package com.eldaria.iot.client.core.common.send;

/**
 * 消息类型
 */
public enum CommandType {
	
	/** PING */
	PG,
	
	/** 设备信息 */
	DV,
	
	/** ICCID */
	ID,
	
	/** Time_Second */
	TM,
	
	/** 自定义命令 */
	CM,
	
	/** 返回语句Response */
	RS,
	
	/** 返回业务 */
	RP,
	
	/** 返回错误 */
	RJ,
	
}
