/*
 * Builds the pipeline of each new client socket channel in a fixed order: idle detection, an init
 * handler, a frame decoder that splits on Command.END, a decode handler, then the built-in command
 * handlers, and last any handlers loaded through HandlerSPILoader. Netty passes inbound events
 * from head to tail, so every handler added after the frame decoder receives input only after it
 * has been split into frames.
 */
package com.eldaria.iot.client.core.client;

import com.eldaria.iot.client.core.constants.ClientConstants;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.handler.ClientDecodeHandler;
import com.eldaria.iot.client.core.handler.ClientDeviceNoHandler;
import com.eldaria.iot.client.core.handler.ClientDispatcherSettingsHandler;
import com.eldaria.iot.client.core.handler.ClientICCIDHandler;
import com.eldaria.iot.client.core.handler.ClientInitHandler;
import com.eldaria.iot.client.core.handler.ClientPingHandler;
import com.eldaria.iot.client.core.handler.ClientPingSettingsHandler;
import com.eldaria.iot.client.core.handler.ClientSystemHandler;
import com.eldaria.iot.client.core.handler.base.ClientHandler;
import com.eldaria.iot.client.core.spi.HandlerSPILoader;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 客户端的通道处理
 * 
 */
public class ClientChannelInitializer extends ChannelInitializer<SocketChannel> {

    /**
     * The frame decoder must precede the decode handler so that the decode handler gets whole
     * frames. DECODE_MAX_LENGTH caps the size of one frame. The idle handler passes 0 as the
     * all-idle time, which switches all-idle detection off.
     */
    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        // idleState
        this.initIdleStateHandler(ch);
        // init
        ch.pipeline().addLast(new ClientInitHandler());
        // decoder
        ch.pipeline().addLast(new DelimiterBasedFrameDecoder(ClientConstants.DECODE_MAX_LENGTH, // 100k的缓存
            ClientConstants.DECODE_STRIP_DELIMITER, ClientConstants.DECODE_FAST_FAIL, Unpooled.copiedBuffer(Command.END)));

        // decode
        ch.pipeline().addLast(new ClientDecodeHandler());

        // ping - 必须处理
        ch.pipeline().addLast(new ClientPingHandler());

        // 设备号 - 必须处理
        ch.pipeline().addLast(new ClientDeviceNoHandler());

        // ICCID (可选)
        ch.pipeline().addLast(new ClientICCIDHandler());

        // 系统指令 - 必须处理
        ch.pipeline().addLast(new ClientSystemHandler());

        // PING设置 - 必须处理
        ch.pipeline().addLast(new ClientPingSettingsHandler());

        // dispatcher设置 - 必须处理
        ch.pipeline().addLast(new ClientDispatcherSettingsHandler());

        // spi
        List<ClientHandler> handlers = HandlerSPILoader.getInstance().load();
        // SPI handlers always come after the built-in ones, and an empty list adds nothing. Netty
        // refuses to add a handler instance that is not @Sharable to a second pipeline.
        for (ClientHandler handler : handlers) {
            ch.pipeline().addLast(handler);
        }
    }

    /**
     * idle
     */
    private void initIdleStateHandler(SocketChannel ch) {
        // 读空闲; 写空闲 - 客户端不判断写idle
        ch.pipeline().addLast(new IdleStateHandler(ClientConstants.MAX_READ_IDLE, ClientConstants.MAX_WRITE_IDLE, 0L,
            TimeUnit.SECONDS));
    }
}
