/*
 * Turns the raw bytes of each inbound message into a decoded Receive. It hands that Receive down
 * the pipeline only when the bytes start with Command.HEAD, decode without an exception and carry
 * a session id that SessionLRUCache.checkSession accepts; anything else is dropped here. The
 * handlers after it cast msg straight to Receive, so this handler has to run before them.
 */
package com.eldaria.iot.client.core.handler;

import com.eldaria.iot.client.core.cache.SessionLRUCache;
import com.eldaria.iot.client.core.common.decoder.CommonDecoder;
import com.eldaria.iot.client.core.common.receive.Receive;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.handler.base.ClientHandler;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import org.apache.commons.lang3.ArrayUtils;

/**
 * {@link ClientDecodeHandler}需要设置在各处理器之前
 * 
 * <br>
 * 
 * 
 *
 */
public class ClientDecodeHandler extends ClientHandler {

    private static final String ERROR_HEAD = "command error, must start with '_' : ";

    private static final String ERROR_DECODE = "stop handle cause decode error";

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        ByteBuf in = (ByteBuf) msg;

        // Copies every readable byte out so the buffer can be released before the Receive goes on;
        // each exit below releases it exactly once.
        byte[] recvBytes = new byte[in.readableBytes()];
        in.readBytes(recvBytes);

        if(ArrayUtils.isEmpty(recvBytes)) {
            in.release();
            return;
        }

        // Uses the platform default charset, and the same string is both logged on a bad head and
        // given to the decoder.
        String recvStr = new String(recvBytes);
        if (recvBytes[0] != Command.HEAD) {
            LogUtils.log(ERROR_HEAD + recvStr);
            in.release();
            return;
        }
        Receive receive = null;
        try {
            // A decoder is built per message from the whole string; any exception it throws drops
            // the message after logging.
            CommonDecoder decoder = new CommonDecoder(recvStr);
            receive = decoder.decode();
        } catch (Exception e) {
            LogUtils.error(ERROR_DECODE, e);
            in.release();
            return;
        }

        String sessionId = receive.getSessionId();
        /*
         * 检测是否是一个已经存在的有效会话
         */
        if(!SessionLRUCache.checkSession(sessionId)) {
            in.release();
            return;
        }

        // The buffer is no longer needed, because the Receive was built from the copied bytes.
        in.release();
        ctx.fireChannelRead(receive);
    }

}
