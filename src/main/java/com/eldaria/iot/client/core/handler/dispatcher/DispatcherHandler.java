/*
 * Asks the dispatcher which server to use. On connect it sends a request built from the device
 * number. The reply must start with the RECV_DISPATCHER prefix, followed by host and port joined
 * by "_". A valid reply is stored in ConnectCache. Every non-empty reply, valid or not, closes the
 * connection, so each connection serves one request.
 */
package com.eldaria.iot.client.core.handler.dispatcher;

import com.eldaria.iot.client.core.cache.ConnectCache;
import com.eldaria.iot.client.core.cache.DeviceCache;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.handler.base.ClientHandler;
import com.eldaria.iot.client.core.utils.ClientUtils;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>register to dispatcher handler</p>
 *
 */
public class DispatcherHandler extends ClientHandler {

    private final static String LOG_INIT_PREFIX = "connected to dispatcher : ";


    private final static String RESP_DIVIDE = "_";
    private final static int RESP_NUM = 2;

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        LogUtils.logWithTime(LOG_INIT_PREFIX + ClientUtils.getServerAddr(ctx));

        // send GET PORT command
        Channel channel = ctx.channel();
        // The device number from DeviceCache fills the placeholder in the SEND_DISPATCHER format.
        String cmd = String.format(Command.SEND_DISPATCHER, DeviceCache.getDeviceNo());
        ByteBuf sendBuf = ClientUtils.getByteBuf(cmd);
        channel.writeAndFlush(sendBuf);
        LogUtils.log("send dispatcher request : " + cmd);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // receive GET PORT response
        ByteBuf in = (ByteBuf) msg;
        // A null or empty buffer returns without closing, so the channel stays open for a later
        // read.
        if (null == in || !in.isReadable()) {
            return;
        }

        byte[] recvBytes = new byte[in.readableBytes()];
        in.readBytes(recvBytes);
        // The bytes are decoded with the platform default charset.
        String recv = new String(recvBytes);

        if (!recv.startsWith(Command.RECV_DISPATCHER)) {
            LogUtils.log("dispatcher response is invalid, not start with 'OK' : " + recv);
            in.release();
            ctx.close();
            return;
        }

        String resp = StringUtils.substringAfter(recv, Command.RECV_DISPATCHER);
        if (StringUtils.isBlank(resp)) {
            LogUtils.log("dispatcher response is empty : " + recv);
            in.release();
            ctx.close();
            return;
        }

        String[] results = StringUtils.split(resp, RESP_DIVIDE);
        if (ArrayUtils.isEmpty(results) || results.length != RESP_NUM) {
            LogUtils.log("dispatcher response is invalid, cannot split to HOST and PORT : " + recv);
            in.release();
            ctx.close();
            return;
        }

        String host = results[0];
        String port = results[1];
        ConnectCache.setServerHost(host);
        // A non-numeric port such as "abc" makes Integer.valueOf throw after the host has already
        // been stored, and the release and close below are then skipped.
        ConnectCache.setServerPort(Integer.valueOf(port));
        LogUtils.log("dispatcher result - " + host + ":" + port);

        // The message is consumed here and not passed down the pipeline, so this handler releases
        // the buffer itself.
        in.release();
        ctx.close();
    }

}
