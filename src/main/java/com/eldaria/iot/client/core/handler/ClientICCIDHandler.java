/*
 * Replies to the server's ICCID query (Command.BASE_CMD_AID) by sending the cached ICCID in the
 * Command.SEND_ICCID frame, preceded by its length padded to three places; other commands are
 * forwarded.
 */
package com.eldaria.iot.client.core.handler;

import com.eldaria.iot.client.core.cache.DeviceCache;
import com.eldaria.iot.client.core.common.receive.Receive;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.handler.base.ClientHandler;
import com.eldaria.iot.client.core.utils.ClientUtils;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.channel.ChannelHandlerContext;

/**
 * 当服务器广播`AID`指令时，将通过ChannelHandlerContext发送ICCID给服务器
 * <br>
 * {@link #channelRead(ChannelHandlerContext, Object)}
 * <br>
 * 
 */
public class ClientICCIDHandler extends ClientHandler {

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        Receive recv = (Receive) msg;
        String cmd = recv.getCmd();
        if(!Command.BASE_CMD_AID.equals(cmd)) {
            ctx.fireChannelRead(recv);
            return;
        }
        String iccid = DeviceCache.getICCID();
        // With no ICCID available, the query is only logged: nothing is sent and the message is
        // not forwarded.
        if(null == iccid) {
            LogUtils.log("cannot get [iccid]");
            return;
        }

        String respCmd = String.format(Command.SEND_ICCID, ClientUtils.fillString3FromInt(iccid.length()), iccid);

        // The send is not awaited, so the log line below is written whatever the write's outcome.
        ClientUtils.sendByChannelHandlerContext(ctx, respCmd);
        LogUtils.log("send [iccid] : " + respCmd);

    }

}
