/*
 * Answers the server's device-number query (Command.BASE_CMD_ADV) by sending the cached device
 * number in the Command.SEND_IMIE frame. It marks DeviceCache ready once that write succeeds, and
 * passes every other command on unchanged.
 */
package com.eldaria.iot.client.core.handler;

import com.eldaria.iot.client.core.cache.DeviceCache;
import com.eldaria.iot.client.core.common.receive.Receive;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.handler.base.ClientHandler;
import com.eldaria.iot.client.core.utils.ClientUtils;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;

/**
 * 响应服务器广播查询设备号指令
 * 
 * <br>
 * 
 * {@link #channelRead(ChannelHandlerContext, Object)}
 * <br>
 * 
 *
 */
public class ClientDeviceNoHandler extends ClientHandler {

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        Receive recv = (Receive) msg;
        String cmd = recv.getCmd();

        // Any other command goes to the next handler; an ADV message stops here and is not
        // forwarded.
        if(!Command.BASE_CMD_ADV.equals(cmd)) {
            ctx.fireChannelRead(recv);
            return;
        }

        String deviceNo = DeviceCache.getDeviceNo();
        // Content is IM, then the device number's length padded to two places by ClientUtils, then
        // the number itself; getDeviceNo must not return null here because its length is read.
        String content = "IM" + ClientUtils.fillStringFromInt(deviceNo.length(), 2) + deviceNo;
        int contentLength = content.length();
        String contentLengthStr = ClientUtils.fillString3FromInt(contentLength);

        String respCmd = String.format(Command.SEND_IMIE, contentLengthStr, content);
        ChannelFuture result = ClientUtils.sendByChannelHandlerContext(ctx, respCmd);

        try {
            // Blocks this thread until the write finishes so isReady reflects the real outcome; if
            // interrupted, nothing is logged and isReady stays as it was.
            result.sync();
            if(result.isSuccess()) {
                DeviceCache.isReady = true;
            }
            LogUtils.log("send [deviceNo] : " + respCmd); 
        } catch (InterruptedException e) {
        }

    }

}
