/*
 * Immutable holder for one decoded message: the raw string plus its command, session id and
 * content. All are set once in the constructor with no checks, so any of them may be null.
 */
package com.eldaria.iot.client.core.common.receive;

/**
 * Receive的基类
 * <br>用于描述 客户端/服务器端 收到信息后，作为返回值的对象
 */
public abstract class BaseReceive {

	/** 原始的字符串 */
	private final String original;
	/** 指令 */
	private final String cmd;
	/** 会话ID */
	private final String sessionId;
	/** 内容 */
	private final String content;
	
	public BaseReceive(String original, String cmd, String sessionId, String content) {
		this.original = original;
		this.cmd = cmd;
		this.sessionId = sessionId;
		this.content = content;
	}
	
	public String getOriginal() {
		return original;
	}

	public String getCmd() {
		return cmd;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public String getContent() {
		return content;
	}
	
}
