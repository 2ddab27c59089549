/*
 * Logs the content of each incoming ping reply (Command.BASE_CMD_AXT) with a timestamp and stops
 * it there; every other command is forwarded.
 */
package com.eldaria.iot.client.core.handler;

import com.eldaria.iot.client.core.common.receive.Receive;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.handler.base.ClientHandler;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.channel.ChannelHandlerContext;

/**
 * 打印ping接收信息
 * 
 * <br>
 * 
 * {@link #channelRead(ChannelHandlerContext, Object)}
 * <br>
 * 
 *
 */
public class ClientPingHandler extends ClientHandler {

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        Receive recv = (Receive) msg;
        String cmd = recv.getCmd();
        if (!Command.BASE_CMD_AXT.equals(cmd)) {
            ctx.fireChannelRead(recv);
            return;
        }
        
        // Nothing is sent back for a ping reply.
        LogUtils.logWithTime("receive [ping] : " + recv.getContent());

    }

}
