/*
 * Test handler that answers only the ZZZ command. It echoes the received content back in an RS
 * frame with the same session id and a three-digit length, built inside a HandlerWrapper whose
 * handle() runs doHandle. Every other message goes on down the pipeline unchanged.
 */
package com.eldaria.iot.client.core;

import com.eldaria.iot.client.core.common.receive.Receive;
import com.eldaria.iot.client.core.common.result.ClientResult;
import com.eldaria.iot.client.core.handler.base.ClientHandler;
import com.eldaria.iot.client.core.task.base.HandlerWrapper;
import com.eldaria.iot.client.core.utils.ClientUtils;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

/**
 * An application's own handler, listed in META-INF/services: answers ZZZ with its content, off
 * the event loop.
 */
public class EchoHandler extends ClientHandler {

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // The cast needs handlers earlier in the pipeline to have decoded the frame into a Receive
        // already; anything else throws ClassCastException.
        Receive receive = (Receive) msg;
        if (!"ZZZ".equals(receive.getCmd())) {
            ctx.fireChannelRead(msg);
            return;
        }
        new HandlerWrapper(receive) {
            @Override
            protected ClientResult doHandle(Channel channel, Receive receive) {
                String content = receive.getContent();
                // For the content hello, this sends _RSZZZ, the session id, 005, hello and CRLF.
                ClientUtils.sendByChannel(channel, "_RSZZZ" + receive.getSessionId()
                        + ClientUtils.fillString3FromInt(content.length()) + content + "\r\n");
                return SUCCESS;
            }
        }.handle();
    }
}
