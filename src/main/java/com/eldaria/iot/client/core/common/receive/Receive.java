/*
 * Concrete decoded message. Its toString shows the command, session id and content but not the
 * original string.
 */
package com.eldaria.iot.client.core.common.receive;

/**
 * 服务器端 收到 客户端发来信息的 返回值对象。
 */
public class Receive extends BaseReceive {

	private static final String TO_STRING_TEMPLATE = "cmd: %s, sessionId: %s, content: %s";
	
	public Receive(String original, String cmd, String sessionId, String content) {
		super(original, cmd, sessionId, content);
	}

	@Override
	public String toString() {
		return String.format(TO_STRING_TEMPLATE, getCmd(), getSessionId(), getContent());
	}

}
