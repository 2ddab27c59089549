package com.eldaria.iot.client.core.client;

import com.eldaria.iot.client.core.cache.ChannelCache;
import com.eldaria.iot.client.core.cache.ConnectCache;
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
 * 客户端，连接成功后缓存服务器的HOST和PORT
 * 
 */
public class DevClient extends Client {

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
     * isStart is true only between a successful connect and shutdownLast(). isDead turns true only
     * when shutdownLast() runs after such a start.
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
    public DevClient(String deviceNo, String iccid, String host, int port) {
        // check
        if (StringUtils.isBlank(deviceNo)) {
            throw new IllegalArgumentException("client boot must have [deviceNo]");
        }
        if (StringUtils.isBlank(host)) {
            throw new IllegalArgumentException("client boot must have tcp server [host]");
        }

        // iccid may be null or blank. The port is not checked here; ConnectCache.setServerPort
        // enforces 1 to 65535 only after the connect.
        this.deviceNo = deviceNo;
        this.iccid = iccid;
        this.host = host;
        this.port = port;
    }


    @Override
    public void start() {
        // Blocks the caller until the channel closes. On a normal close or a failed init, finally
        // calls shutdown(). A failure is logged and not rethrown.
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
        // Before start() has created workerGroup, or once it is shut down, only the final state
        // reset runs, and it does nothing for a client that never connected.
        if (null != workerGroup && !workerGroup.isShutdown()) {
            try {
                if (null != channel && channel.isActive()) {
                    // Closing the channel also releases the thread that start() blocked on the
                    // close future.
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
        // 目前还是先不用了
    }

    /**
     * shutdown
     * 
     * @return void
     */
    private void shutdown() {
        // Does nothing when init failed before the group was created. Otherwise it polls every 500
        // ms until all event loop threads have ended, so shutdownLast() runs only after no handler
        // can still be running; an interrupt meanwhile is set again after the wait.
        if (null != workerGroup) {
            // msg - log
            LogUtils.log(MSG_STOP);
            // worker线程池
            workerGroup.shutdownGracefully();

            // 阻塞等待关闭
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


    /**
     * shutdownLast
     * 
     * @return void
     */
    private synchronized void shutdownLast() {
        // Clearing isStart makes the reset run once per successful start, even though stop() and
        // start()'s finally can both reach it, from two threads, hence synchronized. A client that
        // never connected is never marked dead.
        if (!isStart) {
            return;
        }
        ClientUtils.shutdown();
        ClientUtils.shutdownClient();
        isStart = false;
        isDead = true;
    }


    /**
     * init
     * 
     * @return void
     */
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
        // The channel is kept so start() can wait on its close future. The server endpoint is
        // cached only after the connect succeeds.
        channel = chFuture.channel();

        // 缓存
        ConnectCache.setServerHost(host);
        ConnectCache.setServerPort(port);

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
        // Runs before a new event loop group exists. Shared caches are emptied and filled with
        // this client's values so nothing from an earlier client remains. setDeviceNo cannot throw
        // here because the constructor already rejected a blank device number.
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
