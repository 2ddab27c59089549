/*
 * Splits a received command string into a Receive by fixed positions: the command code, then the
 * session id, then everything after the divider as the content.
 */
package com.eldaria.iot.client.core.common.decoder;

import com.eldaria.iot.client.core.common.decoder.base.StringToReceiveDecoder;
import com.eldaria.iot.client.core.common.receive.Receive;
import com.eldaria.iot.client.core.constants.Command;

import org.apache.commons.lang3.StringUtils;

/**
 * 通用的命令解码
 */
public class CommonDecoder extends StringToReceiveDecoder {

	public CommonDecoder(String target) {
		super(target);
	}

	private void throwError(String error, String data) {
		throw new IllegalStateException("command decode error, msg : " + error + ", original : " + data);
	}

	@Override
	protected Receive doDecode(String target) {
		// 命令发来的字符串 是 _<STX><CMD><SESSIONID><CONTENT>
		// 前面有一个 下划线 作为命令开始的标识
		String cmd = StringUtils.substring(target, 4, 7);
		// StringUtils.substring clamps to the end of the string, so a short input yields a shorter
		// or empty piece that this length check rejects. throwError always throws, so no partial
		// Receive is built.
		if (StringUtils.isBlank(cmd) || cmd.length() != Command.CMD_LENGTH) {
			throwError("cannot decode cmd (3 bytes)", target);
		}

		String sessionId = StringUtils.substring(target, 7, 13);
		if (StringUtils.isBlank(sessionId) || sessionId.length() != Command.SESSION_ID_LENGTH) {
			throwError("cannot decode sessionId (6 bytes)", target);
		}

		String content = StringUtils.substringAfter(target, Command.DIVIDE_STR);

		return new Receive(target, cmd, sessionId, content);
	}

}
