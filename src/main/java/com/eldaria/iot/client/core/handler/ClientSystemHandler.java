/*
 * Reports the client's system type when the server sends Command.BASE_CMD_ASY, by starting an
 * UploadStringShortTask whose upload data is the code of ClientConstants.SYSTEM; other commands
 * are forwarded.
 */
package com.eldaria.iot.client.core.handler;

import com.eldaria.iot.client.core.common.receive.Receive;
import com.eldaria.iot.client.core.constants.ClientConstants;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.handler.base.ClientHandler;
import com.eldaria.iot.client.core.task.upload.UploadStringShortTask;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.channel.ChannelHandlerContext;

/**
 * 上报客户端系统类型
 * 
 * <br>
 * 
 * {@link #channelRead(ChannelHandlerContext, Object)}
 * <br>
 * 
 *
 */
public class ClientSystemHandler extends ClientHandler {

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        Receive recv = (Receive) msg;
        String cmd = recv.getCmd();
        if (!Command.BASE_CMD_ASY.equals(cmd)) {
            ctx.fireChannelRead(recv);
            return;
        }

        // The anonymous subclass supplies the payload through buildUploadData. The task is started
        // here and not awaited, so the log line below may appear before the upload happens.
        new UploadStringShortTask(Command.BASE_CMD_ASY, "A00003") {
            @Override
            protected String buildUploadData() {
                return ClientConstants.SYSTEM.getCode();
            }
        }.start();

        LogUtils.log("client system - " + ClientConstants.SYSTEM);
    }

}
