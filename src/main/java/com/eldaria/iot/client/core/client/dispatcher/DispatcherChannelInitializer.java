/*
 * Builds the pipeline of each new dispatcher connection: inbound bytes are cut into frames at the
 * Command.END delimiter, and each frame then goes to a fresh DispatcherHandler.
 */
package com.eldaria.iot.client.core.client.dispatcher;

import com.eldaria.iot.client.core.constants.ClientConstants;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.handler.dispatcher.DispatcherHandler;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

/**
 * 调度端的初始化
 */
public class DispatcherChannelInitializer extends ChannelInitializer<SocketChannel> {

	@Override
	protected void initChannel(SocketChannel ch) throws Exception {
		// Frames longer than DECODE_MAX_LENGTH are rejected. A new decoder is created per channel
		// because it keeps partial-frame state between reads.
		ch.pipeline().addLast(new DelimiterBasedFrameDecoder(ClientConstants.DECODE_MAX_LENGTH,
				ClientConstants.DECODE_STRIP_DELIMITER, ClientConstants.DECODE_FAST_FAIL, Unpooled.copiedBuffer(Command.END)));
		
		ch.pipeline().addLast(new DispatcherHandler());
	}

}
