/*
 * Connects a device to a dispatcher over TCP with Netty and holds the calling thread until that
 * connection closes. start runs init, which stores the host, port and device number in the shared
 * caches and then connects; start then waits on the channel's close future. Its finally block
 * releases the event loop group, if one was created, and calls ClientUtils.shutdownClient. stop,
 * called from another thread, closes the live channel, which lets the waiting start return.
 */
package com.eldaria.iot.client.core.client.dispatcher;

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
 * 用于连接调度端的客户端
 */
public class DispatcherClient extends Client {
	
	private static final String MSG_START = "<<< dispatcher start >>>";
	private static final String MSG_CONNECT = "<<< connect to dispatcher - %s:%s >>>";
	private static final String MSG_DONE = "<<< dispatcher connected >>>";
	private static final String MSG_FAIL = "<<< dispatcher failed >>>";
	private static final String MSG_STOP = "<<< dispatcher stop >>>";
	
	private final String deviceNo;
	private final String host;
	private final int port;

	private EventLoopGroup workerGroup;

	private Channel channel;

	/**
	 * Rejects a blank deviceNo or host and any port outside 1 to 65535, so a port of 0 or 70000
	 * throws IllegalArgumentException before anything connects.
	 */
	public DispatcherClient(String deviceNo, String host, int port) {
		if(StringUtils.isBlank(deviceNo)) {
			throw new IllegalArgumentException("dispatcher client must have [deviceNo]");
		}
		if(StringUtils.isBlank(host)) {
			throw new IllegalArgumentException("dispatcher client must have [host]");
		}
		if(port <= 0 || port > 65535) {
			throw new IllegalArgumentException("dispatcher client [port] is invalid, must in 1 ~ 65535, port : " + port);
		}
		this.deviceNo = deviceNo;
		this.host = host;
		this.port = port;
	}
	
	@Override
	public void start() {
		// Blocks until the channel is closed. A failed connect or an interrupt is only logged, not
		// rethrown.
		try {
			init();
			channel.closeFuture().sync();
		} catch (Exception e) {
			LogUtils.error(MSG_FAIL, e);
		} finally {
			shutdownGroup();
		}
	}

	@Override
	public void stop() {
		// An active channel is closed and the group is drained. Otherwise only
		// ClientUtils.shutdownClient runs, and the worker group is not touched here.
		if (null != channel && channel.isActive()) {
			try {
				channel.close().addListener(ChannelFutureListener.CLOSE);
			} catch (Exception e) {
			} finally {
				shutdownGroup();
			}
		} else {
			shutdownExecutor();
		}
	}

	private void shutdownExecutor() {
		ClientUtils.shutdownClient();
	}

	@Override
	public void restart() {
	}
	
	/**
	 * Does nothing if init never created the group; otherwise waits, polling every 500 ms, until
	 * the loops terminate, then shuts down the executor. An interrupt meanwhile is set again after
	 * the wait.
	 */
	private void shutdownGroup() {
		if(null != workerGroup) {
			LogUtils.log(MSG_STOP);
			workerGroup.shutdownGracefully();
			boolean interrupted = false;
			while (!workerGroup.isTerminated()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			shutdownExecutor();
		}
	}

	private void init() throws InterruptedException {
		LogUtils.log(MSG_START);
		
		// Runs before the bootstrap is built, so the caches hold this client's host and port by
		// the time the connection is made.
		initBeforeBoot();
		
		Bootstrap b = new Bootstrap();
		// The group is stored in the field before connecting so that, if the connect throws, the
		// finally block in start can still shut it down.
		workerGroup = new NioEventLoopGroup();
		b.group(workerGroup);
		b.channel(NioSocketChannel.class);
		b.option(ChannelOption.SO_KEEPALIVE, true);
		b.option(ChannelOption.TCP_NODELAY, true);
		
		b.handler(new DispatcherChannelInitializer());
		
		LogUtils.log(String.format(MSG_CONNECT, host, port));
		// sync waits for the connect and throws if it fails, so channel stays null in that case.
		ChannelFuture chFuture = b.connect(host, port).sync();
		this.channel = chFuture.channel();
		LogUtils.log(MSG_DONE);
	}

	private void initBeforeBoot() {
		ConnectCache.clear();
		
		ConnectCache.setDispatcherHost(host);
		ConnectCache.setDispatcherPort(port);
		
		// A device number already present in DeviceCache is kept in place of the one given to this
		// client.
		if(StringUtils.isBlank(DeviceCache.getDeviceNo())) {
			DeviceCache.setDeviceNo(deviceNo);
		}
	}
	
	@Override
	public boolean isStart() {
		// do nothing
		return false;
	}
	
	@Override
	public boolean isDead() {
		// do nothing
		return false;
	}

}
