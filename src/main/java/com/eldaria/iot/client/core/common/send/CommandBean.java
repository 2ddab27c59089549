/*
 * Abstract base for outgoing commands: it holds a type, a command code and a session id, and each
 * subclass supplies check(), with checkBase() giving the shared validation. checkBase returns null
 * when the fields pass or the first error message otherwise, and it may replace an empty session
 * id, so getSessionId can differ before and after it runs.
 */
package com.eldaria.iot.client.core.common.send;

import com.eldaria.iot.client.core.constants.Command;

import org.apache.commons.lang3.StringUtils;

public abstract class CommandBean {
	
	private final CommandType commandType;
	
	private final String command;
	
	private String sessionId;
	
	public CommandBean(CommandType commandType, String command, String sessionId) {
		this.commandType = commandType;
		this.command = command;
		this.sessionId = sessionId;
	}
	
	public CommandBean (CommandType commandType, String command) {
		this.commandType = commandType;
		this.command = command;
		this.sessionId = Command.DEFAULT_SESSION_ID_STR;
	}
	
	public abstract String check();
	
	public String checkBase() {
		if (null == this.commandType) {
			return "CommandBean - [commandType] cannot be null";
		}
		if (StringUtils.isEmpty(this.command)) {
			return "CommandBean - [command] cannot be null";
		}
		if (this.command.length() != Command.CMD_LENGTH) {
			return "CommandBean - [command] length must be " + Command.CMD_LENGTH;
		}
		// An empty or null session id becomes "000000" here, so the length check below passes for
		// it.
		if (StringUtils.isEmpty(this.sessionId)) {
			this.sessionId = Command.DEFAULT_SESSION_ID_STR;
		}
		if (this.sessionId.length() != Command.SESSION_ID_LENGTH) {
			return "CommandBean - [sessionId] length must be " + Command.SESSION_ID_LENGTH;
		}
		return null;
	}

	public CommandType getCommandType() {
		return commandType;
	}

	public String getCommand() {
		return command;
	}

	public String getSessionId() {
		return sessionId;
	}

}
