package com.eldaria.iot.client.core.client;

import com.eldaria.iot.client.core.cache.ChannelCache;
import com.eldaria.iot.client.core.cache.DeviceCache;
import com.eldaria.iot.client.core.client.base.Client;
import com.eldaria.iot.client.core.utils.ClientUtils;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 客户端
 * 
 */
public class NettyClient extends Client {

    // const
    private static final String MSG_START = "<<< client start >>>";
    private static final String MSG_CONNECT = "<<< connect to server - %s:%s >>>";
    private static final String MSG_DONE = "<<< client connected >>>";
    private static final String MSG_FAIL = "<<< client failed >>>";
    private static final String MSG_STOP = "<<< client stop >>>";

    // field
    private final String deviceNo;
    private final String iccid;
    private final String host;
    private final int port;

    // 状态
    private volatile boolean isStart = false;
    /**
     * isStart is true only from a successful connect until shutdownLast(). isDead is set only by
     * shutdownLast() after a start.
     */
    private volatile boolean isDead = false;

    // boot相关
    private Bootstrap boot;
    private EventLoopGroup workerGroup;
    private Channel channel;


    /**
     * <p>
     * 构造
     * </p>
     * 
     * @param deviceNo
     *            设备号必须输入
     * @param iccid
     *            ICCID的号码可以为空(意味着不用)
     * @param host
     *            服务器的HOST必填
     * @param port
     *            服务器的PORT必填
     */
    public NettyClient(String deviceNo, String iccid, String host, int port) {
        // check
        if (StringUtils.isBlank(deviceNo)) {
            throw new IllegalArgumentException("client boot must have [deviceNo]");
        }
        if (StringUtils.isBlank(host)) {
            throw new IllegalArgumentException("client boot must have tcp server [host]");
        }

        // iccid may be null or blank, and the port is not checked. Unlike DevClient, this client
        // never writes the server endpoint into ConnectCache.
        this.deviceNo = deviceNo;
        this.iccid = iccid;
        this.host = host;
        this.port = port;
    }


    @Override
    public void start() {
        // Blocks the caller until the channel closes. Both a normal close and a failed init end in
        // shutdown() via finally. A failure is logged and not rethrown.
        try {
            init(); // 初始化
            isStart = true;

            // 主线程等待关闭 - 阻塞
            channel.closeFuture().sync();
        } catch (Exception e) {
            LogUtils.error(MSG_FAIL, e);
            return;
        } finally {
            shutdown();
        }
    }


    @Override
    public void stop() {
        // Before init() has created workerGroup, or once it is shut down, only the final reset
        // runs, and it does nothing for a client that never connected.
        if (null != workerGroup && !workerGroup.isShutdown()) {
            try {
                if (null != channel && channel.isActive()) {
                    // Closing the channel also ends the wait inside start().
                    channel.close().addListener(ChannelFutureListener.CLOSE);
                }
            } catch (Exception e) {
                // ignore
                return;
            } finally {
                shutdown();
            }
        } else {
            shutdownLast();
        }
    }

    @Override
    public void restart() {
        // 目前还是先不用
    }


    private void shutdown() {
        // Skipped when init failed before the group was created. The loop waits in 500 ms steps
        // until every event loop thread has ended; an interrupt meanwhile is set again after it.
        if (null != workerGroup) {
            // msg - log
            LogUtils.log(MSG_STOP);

            // 关闭工作线程池
            workerGroup.shutdownGracefully();

            // 阻塞等待
            boolean interrupted = false;
            while (!workerGroup.isTerminated()) {
                // 休眠
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }

            // shutdown
            this.shutdownLast();
        }
    }


    private synchronized void shutdownLast() {
        // Clearing isStart makes this run once per successful start, although both stop() and
        // start()'s finally can call it; synchronized, because stop()'s shutdownClient() wakes
        // start()'s thread before isStart is cleared. A client that never connected stays not dead.
        if (!isStart) {
            return;
        }
        ClientUtils.shutdown();
        ClientUtils.shutdownClient();
        isStart = false;
        isDead = true;
    }


    private void init() throws InterruptedException {
        // msg - start
        LogUtils.log(MSG_START);

        // 操作前的初始化
        this.initBeforeBoot();

        boot = new Bootstrap();
        workerGroup = new NioEventLoopGroup();
        boot.group(workerGroup);
        boot.channel(NioSocketChannel.class);
        boot.option(ChannelOption.SO_KEEPALIVE, true);
        boot.option(ChannelOption.TCP_NODELAY, true);
        boot.handler(new ClientChannelInitializer());

        // msg
        LogUtils.log(String.format(MSG_CONNECT, host, port));

        // connect,同步
        ChannelFuture chFuture = boot.connect(host, port).sync(); // 阻塞
        // Kept so start() can block on its close future.
        channel = chFuture.channel();

        // msg done
        LogUtils.log(MSG_DONE);
    }

    /**
     * 操作前的初始化
     * 
     * @return void
     */
    private void initBeforeBoot() {
        // 状态复原
        isStart = false;
        isDead = false;
        // Resets the state and shared caches before a new event loop group is built. The caches
        // are then filled with this client's device number and ICCID. setDeviceNo cannot throw
        // here because the constructor already rejected a blank value.
        ClientUtils.shutdown();

        // 通道缓存
        ChannelCache.clear();

        // 设备缓存
        DeviceCache.clear();
        DeviceCache.setDeviceNo(deviceNo);
        DeviceCache.setICCID(iccid);
    }

    @Override
    public boolean isStart() {
        return isStart;
    }

    @Override
    public boolean isDead() {
        return isDead;
    }

}
