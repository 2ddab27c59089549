/*
 * Base Netty handler for the client pipelines, marked sharable so one instance can sit in several
 * pipelines. It flushes queued writes when a read batch ends, logs inactivity and exceptions, and
 * completes a close on an already-closed channel at once. Subclasses call the static restart,
 * which interrupts any earlier restart thread and starts a daemon thread. That thread polls until
 * a bootloader is available and then stops the client.
 */
package com.eldaria.iot.client.core.handler.base;

import com.eldaria.iot.client.core.bootloader.BootloaderHolder;
import com.eldaria.iot.client.core.bootloader.base.Bootloader;
import com.eldaria.iot.client.core.common.receive.Receive;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

/**
 * <p>the base ClientHandler</p>
 *
 * @see io.netty.channel.ChannelHandlerAdapter
 */
@ChannelHandler.Sharable
public abstract class ClientHandler extends ChannelHandlerAdapter {

    private final static String LOG_CHANNEL_INACTIVE = "channel inactive";

    private final static String LOG_CLOSE = "client close connection";

    private final static String LOG_EXCEPTION = "has an exception during netty handler";

    /**
     * reboot client thread
     */
    private static volatile Thread restartThread = null;

    /**
     * <p>reboot client</p>
     */
    protected static void restart(final Receive receive) {
        // A pending restart thread is interrupted so that it leaves its wait loop and only the
        // newest restart goes on to stop the client.
        if (null != restartThread) {
            restartThread.interrupt();
        }

        // The thread waits on its own monitor, which is why the wait sits inside a block
        // synchronized on this.
        restartThread = new Thread() {
            @Override
            public void run() {
                try {
                    LogUtils.log(">>> client restart, " + receive);

                    Bootloader bootloader = BootloaderHolder.get();
                    // Polls every 3000 ms with no retry limit until BootloaderHolder returns a
                    // bootloader.
                    while (null == bootloader) {
                        LogUtils.log(">>> bootloader is not ready, " + receive);
                        synchronized (this) {
                            wait(3000);
                        }
                        bootloader = BootloaderHolder.get();
                    }

                    LogUtils.log(">>> client stop, " + receive);
                    bootloader.stopClient();
                } catch (InterruptedException e) {
                    LogUtils.error(">>> 重启客户端线程中断, " + receive);
                } catch (Exception e) {
                    LogUtils.error(">>> 重启客户端出现异常, " + receive);
                } finally {
                    /*
                     **  clear thread object cache, unless a newer restart has replaced it
                     */
                    if (this == restartThread) {
                        restartThread = null;
                    }
                }
            }
        };
        // As a daemon thread it does not keep the JVM running if the application exits
        // mid-restart.
        restartThread.setDaemon(true);
        restartThread.start();
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        // Sends anything written but not flushed during channelRead, so subclasses can use write
        // and rely on this flush.
        ctx.flush();
        super.channelReadComplete(ctx);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Only logs; super is not called, so the inactive event is not passed on to later
        // handlers.
        LogUtils.logWithTime(LOG_CHANNEL_INACTIVE);
    }

    @Override
    public void close(ChannelHandlerContext ctx, ChannelPromise promise) throws Exception {
        // Only an open channel is closed; for one already closed the request is logged and the
        // promise succeeds at once.
        if (ctx.channel().isOpen()) {
            super.close(ctx, promise);
        } else {
            LogUtils.logWithTime(LOG_CLOSE);
            promise.setSuccess();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // The exception is logged only: it is not forwarded and the channel is not closed here.
        LogUtils.error(LOG_EXCEPTION, cause);
    }
}
