/*
 * Watches the connection itself rather than decoded commands. When the channel becomes active, it
 * logs the server address, stores the channel in ChannelCache and starts pinging. It lets only
 * non-null, readable buffers through to the decoder, and on a reader-idle event it closes the
 * channel.
 */
package com.eldaria.iot.client.core.handler;

import com.eldaria.iot.client.core.cache.ChannelCache;
import com.eldaria.iot.client.core.handler.base.ClientHandler;
import com.eldaria.iot.client.core.utils.ClientUtils;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 初始化处理器，需要设置在最先
 * 
 * <br>
 * 
 * {@link #channelActive(ChannelHandlerContext)} 当连接建立时初始化全局缓存的ChannelHandlerContext<br>
 * {@link #channelRead(ChannelHandlerContext, Object)} 接收到数据时判定channel是否可用<br>
 * 
 *
 */
public class ClientInitHandler extends ClientHandler {

    private static final String LOG_INIT_PREFIX = "connected to server : ";

    private static final String LOG_IDLE_PREFIX = "read idle - close and reconnect";

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        LogUtils.logWithTime(LOG_INIT_PREFIX + ClientUtils.getServerAddr(ctx));
        Channel channel = ctx.channel();
        /*
         * 初始化全局缓存的channel
         */
        ChannelCache.set(channel);
        // Pinging starts only after the channel has been cached, and once for each activation.
        ClientUtils.startPing();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        ByteBuf in = (ByteBuf) msg;
        // Null or empty buffers stop here and are not passed on to ClientDecodeHandler.
        if (null != in && in.isReadable()) {
            ctx.fireChannelRead(in);
            return;
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Only an IdleStateEvent in the READER_IDLE state has an effect; writer-idle and all-idle
        // events, and every other user event, are not passed on to later handlers.
        if (IdleStateEvent.class.isAssignableFrom(evt.getClass())) {
            IdleStateEvent event = (IdleStateEvent) evt;
            if (event.state() == IdleState.READER_IDLE) {
                LogUtils.log(LOG_IDLE_PREFIX);
                // The channel is closed when the server has sent nothing within the read-idle
                // limit.
                ctx.close();
            }
        }
    }

}
