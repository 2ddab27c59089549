/*
 * Builds an outgoing command string from a CommandBean. encode validates the bean, asks the
 * subclass for the content through encodeParam, and fills Command.SEND_TEMPLATE with the type,
 * command, session id, content length and content.
 */
package com.eldaria.iot.client.core.common.encoder;

import com.eldaria.iot.client.core.common.encoder.base.intf.Encoder;
import com.eldaria.iot.client.core.common.send.CommandBean;
import com.eldaria.iot.client.core.common.send.CommandType;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.utils.ClientUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 客户端命令编码基类
 */
public abstract class ClientEncoder<T extends CommandBean> implements Encoder<String> {

	private final T param;

	public ClientEncoder(T param) {
		this.param = param;
	}

	protected abstract String encodeParam(T bean);

	@Override
	public String encode() {
		// Checks run in the order null, checkBase, check. The first non-blank message aborts with
		// IllegalArgumentException before encodeParam is called.
		if (null == param) {
			throwError("encode param cannot be null");
		}

		String error = param.checkBase();
		if (StringUtils.isNotBlank(error)) {
			throwError(error);
		}

		error = param.check();
		if(StringUtils.isNotBlank(error)) {
			throwError(error);
		}
		
		CommandType type = param.getCommandType();
		String command = param.getCommand();
		String sessionId = param.getSessionId();
		
		int contentLength = 0;
		String content = encodeParam(param);
		// Blank content, including whitespace only, is sent as empty with length 0. For example,
		// content "ab" gives a length of 2, which is passed to fillString3FromInt.
		if(StringUtils.isBlank(content)) {
			content = "";
		} else {
			contentLength = content.length();
		}
		
		String contentLengthStr = ClientUtils.fillString3FromInt(contentLength);
		
		return String.format(Command.SEND_TEMPLATE, type, command, sessionId, contentLengthStr, content);
	}
	
	private void throwError(String error) {
		throw new IllegalArgumentException("has invalid param when encode - " + (null == param ? "null" : param.getClass().getName()) + ", error : " + error);
	}

}
