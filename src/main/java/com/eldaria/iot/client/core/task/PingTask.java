/*
 * Timer task that sends the ping command over the cached channel and logs the result once the
 * write completes. Runs with no cached channel do nothing.
 */
package com.eldaria.iot.client.core.task;

import com.eldaria.iot.client.core.cache.ChannelCache;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.utils.ClientUtils;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.TimerTask;

/**
 * 发送 ping 心跳任务.
 *
 */
public class PingTask extends TimerTask {

    @Override
    public void run() {
        final Channel channel = ChannelCache.get();
        // No connection is cached yet, so this run sends nothing and logs nothing.
        if (null == channel) {
            return;
        }

        final String cmd = Command.SEND_PING;
        ByteBuf sendBuf = ClientUtils.getByteBuf(cmd);
        ChannelFuture future = channel.writeAndFlush(sendBuf);

        // The listener runs when the write finishes; isSuccess is false for a failed or cancelled
        // write, which takes the failure branch.
        future.addListener(new GenericFutureListener<Future<? super Void>>() {
            @Override
            public void operationComplete(Future<? super Void> future) throws Exception {
                if (future.isSuccess()) {
                    LogUtils.logWithTime("send [ping] : " + cmd);
                } else {
                    LogUtils.logWithTime("send [ping] failed : " + cmd);
                }
            }
        });
    }
}
