/*
 * Handles heartbeat settings. AXA reports the current ping interval and read-idle timeout from
 * ClientConstants. AXB parses a new pair, saves it to the settings file, updates ClientConstants,
 * replies, and then restarts the client through ClientHandler.restart. Other commands are
 * forwarded.
 */
package com.eldaria.iot.client.core.handler;

import com.eldaria.iot.client.core.common.receive.Receive;
import com.eldaria.iot.client.core.constants.ClientConstants;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.handler.base.ClientHandler;
import com.eldaria.iot.client.core.utils.ClientUtils;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.channel.ChannelHandlerContext;

import org.apache.commons.lang3.StringUtils;

public class ClientPingSettingsHandler extends ClientHandler {

    /**
     * AXB reply frame: session id, then a fixed 001 length field and the result, unlike the AXA
     * reply, whose length is computed.
     */
    private static final String RESPONSE = "_RSAXB%s001%s\r\n";

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        Receive receive = (Receive) msg;
        String cmd = receive.getCmd();
        final String content = receive.getContent();
        String sessionId = receive.getSessionId();

        if (Command.BASE_CMD_AXA.equals(cmd)) {
            int interval = ClientConstants.PING_INTERVAL;
            int timeout = ClientConstants.MAX_READ_IDLE;
            String _interval = ClientUtils.fillString3FromInt(interval);
            String _timeout = ClientUtils.fillString3FromInt(timeout);
            // Both values are padded to three places by ClientUtils and joined by
            // Command.DATA_DIVIDE; the length field counts that joined string.
            String settings = _interval + Command.DATA_DIVIDE + _timeout;
            String length = ClientUtils.fillString3FromInt(settings.length());
            String responseCmd = String.format("_RSAXA%s%s%s\r\n", sessionId, length, settings);
            ClientUtils.sendByChannelHandlerContext(ctx, responseCmd);
            return;
        }
        
        if (Command.BASE_CMD_AXB.equals(cmd)) {
            LogUtils.log("收到心跳设置指令 - " + content);
            // Content must be exactly six characters, three for the interval and three for the
            // timeout; for example, 030090 gives interval 30 and timeout 90.
            if(content.length() != 6) {
                LogUtils.error("心跳设置参数非法 - " + content);
                response(ctx, sessionId, ClientConstants.RESP_DEF_FAILED);
                return;
            }
            String _interval = StringUtils.substring(content, 0, 3);
            String _timeout = StringUtils.substring(content, 3);
            Integer interval = null;
            Integer timeout = null;
            try {
                interval = Integer.valueOf(_interval);
                timeout = Integer.valueOf(_timeout);
            } catch (NumberFormatException e) {
                LogUtils.error("心跳设置参数非法 -" + content, e);
                response(ctx, sessionId, ClientConstants.RESP_DEF_FAILED);
                return;
            }
            
            ClientConstants.SettingsPing settings = new ClientConstants.SettingsPing(interval, timeout);
            // The file is written first; if that fails, the values in memory are not changed.
            boolean isSuccess = ClientConstants.writeSettingsFile(settings);
            if(!isSuccess) {
                response(ctx, sessionId, ClientConstants.RESP_DEF_FAILED);
                return;
            }
            ClientConstants.PING_INTERVAL = interval;
            ClientConstants.MAX_READ_IDLE = timeout;
            
            // Replying first means the server gets the result before the restart begins.
            response(ctx, sessionId, ClientConstants.RESP_DEF_SUCCESS);
            /*
             * 心跳时间变更需要重启客户端。
             */
            ClientHandler.restart(receive);
            return;
        }
        
        ctx.fireChannelRead(receive);
    }
    
    private void response(ChannelHandlerContext ctx, String sessionId, String result) {
        String response = String.format(RESPONSE, sessionId, result);
        ClientUtils.sendByChannelHandlerContext(ctx, response);
    }

}
