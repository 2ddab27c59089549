/*
 * Gathers the client's static helpers. It holds lazily built thread pools that submit picks by
 * task class, and two single-thread schedules for the ping task and the connection check. It also
 * converts between strings, byte arrays and Netty ByteBufs, writes to a Channel or handler
 * context, formats zero-padded numbers, and looks up the local MAC address. The string send
 * helpers build their buffer through getByteBuf, so strings are encoded with ClientConstants.ASCII
 * unless a charset is passed. Pools and schedules stay null until first needed and go back to null
 * when shut down, so a later submit or start builds new ones.
 */
package com.eldaria.iot.client.core.utils;

import com.eldaria.iot.client.core.cache.ChannelCache;
import com.eldaria.iot.client.core.common.result.ClientResult;
import com.eldaria.iot.client.core.constants.ClientConstants;
import com.eldaria.iot.client.core.constants.Constants;
import com.eldaria.iot.client.core.task.PingTask;
import com.eldaria.iot.client.core.task.base.BootloaderTask;
import com.eldaria.iot.client.core.task.base.PermanentTask;
import com.eldaria.iot.client.core.task.base.ShortTask;
import com.eldaria.iot.client.core.task.base.intf.ClientTask;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 公共工具类
 */
public final class ClientUtils {

	/**
	 * Pools are built lazily on first use and reset to null on shutdown, so a later submit builds
	 * a fresh one. submit and the shutdowns hold the class lock, so no thread sees a pool half
	 * built or just set to null.
	 */
	private volatile static ExecutorService EXECUTOR_CLIENT;
	/**
	 * Runs tasks that are PermanentTask but not BootloaderTask; each such task keeps a thread of
	 * its own, as initFixPool explains.
	 */
	private volatile static ExecutorService EXECUTOR0;
	/**
	 * Runs every other task, ShortTask included, on the cached pool built by initCachePool.
	 */
	private volatile static ExecutorService EXECUTOR;
	/**
	 * Each schedule runs one repeating task on one thread; the stop methods set it back to null so
	 * the matching start method can build a new one.
	 */
	private volatile static ScheduledExecutorService PING_SCHEDULE;
	private volatile static ScheduledExecutorService CHECK_SCHEDULE;

	/**
	 * 
	 * 提交任务
	 */
	public static synchronized Future<ClientResult> submit(ClientTask task) {
		// A null task yields a null Future rather than an exception, so callers must check the
		// result.
		if (null == task) {
			return null;
		}

		// The checks run in this order, so a class that is both a BootloaderTask and a
		// PermanentTask goes to EXECUTOR_CLIENT.
		Class<? extends ClientTask> clz = task.getClass();
		// Client-fixp-pool 数量=可用CPU 执行基本任务
		if (BootloaderTask.class.isAssignableFrom(clz)) {
			initClientFixPool();
			LogUtils.log("<<< submit BootloaderTask " + clz.getName() + " >>>");
			return EXECUTOR_CLIENT.submit(task);
		}
		// fix-pool 数量=Integer.MAX_VALUE 不限制 永久任务
		else if (PermanentTask.class.isAssignableFrom(clz)) {
			initFixPool();
			LogUtils.log("<<< submit PermanentTask " + clz.getName() + " >>>");
			return EXECUTOR0.submit(task);
		}
		// cache-pool 不限制 临时任务
		else {
			// Anything that is neither kind lands here; only ShortTask subclasses are logged on
			// the way in.
			initCachePool();

			if(ShortTask.class.isAssignableFrom(clz)){
				LogUtils.log("<<< submit ShortTask " + clz.getName() + " >>>");
			}
			return EXECUTOR.submit(task);
		}
	}

	/**
	 * 
	 * 关闭底层线程池及任务
	 */
	public static synchronized void shutdown() {
		// shutdownNow interrupts running tasks and drops queued ones; EXECUTOR_CLIENT is left for
		// shutdownClient, and the check schedule for stopCheck.
		if (null != EXECUTOR0) {
			EXECUTOR0.shutdownNow();
			EXECUTOR0 = null;
			LogUtils.log("<<< EXECUTOR0 shutdown >>>");
		}

		if (null != EXECUTOR) {
			EXECUTOR.shutdownNow();
			EXECUTOR = null;
			LogUtils.log("<<< EXECUTOR shutdown >>>");
		}
		
		stopPing();
	}

	/**
	 * 
	 * 关闭自定义客户端任务及底层线程池
	 */
	public static synchronized void shutdownClient() {
		if (null != EXECUTOR_CLIENT) {
			EXECUTOR_CLIENT.shutdownNow();
			EXECUTOR_CLIENT = null;
			LogUtils.log("<<< EXECUTOR_CLIENT shutdown >>>");
		}
	}

	/**
	 * 
	 * 初始化ClientFixPool
	 */
	private static void initClientFixPool() {
		if (null == EXECUTOR_CLIENT) {
			// The thread count is fixed at first use from the processors then available, e.g. 4
			// processors give 4 threads; later tasks queue until one is free.
			int processors = Runtime.getRuntime().availableProcessors();
			EXECUTOR_CLIENT = Executors.newFixedThreadPool(processors);
		}
	}

	/**
	 * 
	 * 初始化FixPool
	 */
	private static void initFixPool() {
		if (null == EXECUTOR0) {
			// A fixed pool starts a new core thread for each task while fewer than its core size
			// are running, so with Integer.MAX_VALUE every permanent task gets a thread, and idle
			// core threads are not reclaimed.
			EXECUTOR0 = Executors.newFixedThreadPool(Integer.MAX_VALUE);
		}
	}

	/**
	 * 
	 * 初始化CachePool
	 */
	private static void initCachePool() {
		if (null == EXECUTOR) {
			// A cached pool reuses idle threads and creates new ones when none is free, letting
			// threads that sit idle for 60 seconds end.
			EXECUTOR = Executors.newCachedThreadPool();
		}
	}

	/**
	 * 
	 * 开始心跳
	 */
	public static void startPing() {
		if (null == PING_SCHEDULE) {
			PING_SCHEDULE = Executors.newScheduledThreadPool(1);
			// The first ping runs at once, then every ClientConstants.PING_INTERVAL seconds; if a
			// run throws, the executor schedules no further runs.
			PING_SCHEDULE.scheduleAtFixedRate(new PingTask(), 0, ClientConstants.PING_INTERVAL, TimeUnit.SECONDS);
			LogUtils.log("<<< start ping task >>>");
		}
	}

	/**
	 * 
	 * 关闭心跳
	 */
	public static void stopPing() {
		if (null != PING_SCHEDULE) {
			PING_SCHEDULE.shutdownNow();
			PING_SCHEDULE = null;
			LogUtils.log("<<< stop ping task >>>");
		}
	}

	/**
	 * 
	 * 开始连接状态检测
	 */
	public static void startCheck(TimerTask task) {
		if (null == CHECK_SCHEDULE) {
			CHECK_SCHEDULE = Executors.newScheduledThreadPool(1);
			// The TimerTask is used only as a Runnable here; it runs at once and then every
			// ClientConstants.CLIENT_CHECK_INTERVAL seconds on this executor, not on a Timer.
			CHECK_SCHEDULE.scheduleAtFixedRate(task, 0, ClientConstants.CLIENT_CHECK_INTERVAL, TimeUnit.SECONDS);
			LogUtils.log("<<< start check-alive task >>>");
		}
	}

	/**
	 * 
	 * 关闭连接状态检测
	 */
	public static void stopCheck() {
		if (null != CHECK_SCHEDULE) {
			CHECK_SCHEDULE.shutdownNow();
			CHECK_SCHEDULE = null;
			LogUtils.log("<<< stop check-alive task >>>");
		}
	}

	/**
	 * 
	 * String转bytes
	 */
	public static byte[] StringToBytes(String str) {
		// A null string throws NullPointerException here.
		return str.getBytes(ClientConstants.ASCII);
	}

	/**
	 * 
	 * 获取命令
	 */
	public static String getCmd(String recv) {
		// Returns the characters at indexes 4 to 6, e.g. "ABCDEFGHI" gives "EFG";
		// StringUtils.substring clips instead of throwing, so "ABCDE" gives "E", a shorter string
		// gives "" and null gives null.
		return StringUtils.substring(recv, 4, 7);
	}

	/**
	 * 
	 * ByteBuf 转 bytes
	 */
	public static byte[] getBytes(ByteBuf byteBuf) {
		// Copies the readable bytes, of a heap or a direct buffer, and leaves the reader index as
		// it is.
		byte[] bytes = new byte[byteBuf.readableBytes()];
		byteBuf.getBytes(byteBuf.readerIndex(), bytes);
		return bytes;
	}

	/**
	 * 
	 * ByteBuf 转 String
	 */
	public static String getStr(ByteBuf byteBuf) {
		return getStr(byteBuf, ClientConstants.ASCII);
	}

	/**
	 * 
	 * ByteBuf 转 String
	 * 
	 * @param charset 字符编码格式
	 */
	public static String getStr(ByteBuf byteBuf, Charset charset) {
		// Decodes the readable bytes without moving the reader index, so the buffer can still be
		// read afterwards.
		return byteBuf.toString(charset);
	}

	/**
	 * 
	 * String -> ByteBuf
	 * 
	 * @param str 字符串
	 */
	public static ByteBuf getByteBuf(String str) {
		return getByteBuf(str, ClientConstants.ASCII);
	}

	/**
	 * 
	 * String -> ByteBuf
	 * 
	 * @param str 字符串
	 * @param charset 字符编码格式
	 */
	public static ByteBuf getByteBuf(String str, Charset charset) {
		return getByteBuf(str.getBytes(charset));
	}

	/**
	 * 
	 * bytes -> ByteBuf
	 * 
	 * @param bytes 字节数组
	 */
	public static ByteBuf getByteBuf(byte[] bytes) {
		// Copies the array into a new heap buffer, so later changes to the array do not reach the
		// buffer being written.
		return Unpooled.copiedBuffer(bytes);
	}

	/**
	 * 
	 * Channel数据往服务端发送bytes类型数据
	 * 
	 * @param channel netty中channel
	 * @param send 发送内容
	 */
	public static ChannelFuture sendByChannel(Channel channel, byte[] send) {
		// Nothing is written for a null or empty array or a null channel; those cases return null
		// instead of a future.
		if (ArrayUtils.isEmpty(send)) {
			return null;
		}

		if (null == channel) {
			return null;
		}

		ByteBuf sendBuf = getByteBuf(send);
		return channel.writeAndFlush(sendBuf);
	}

	/**
	 * 
	 * Channel数据往服务端发送String类型数据, 内部默认使用ASCII编码格式转为bytes数组
	 * 
	 * @param channel netty中channel
	 * @param send 发送内容
	 */
	public static ChannelFuture sendByChannel(Channel channel, String send) {
		// A blank string, whitespace-only included, is not sent; any other string is encoded
		// through getByteBuf with ClientConstants.ASCII.
		if (StringUtils.isBlank(send)) {
			return null;
		}

		if (null == channel) {
			return null;
		}

		ByteBuf sendBuf = getByteBuf(send);
		return channel.writeAndFlush(sendBuf);
	}

	/**
	 * 
	 * Channel数据往服务端发送String类型数据
	 * 
	 * @param ctx {@link ChannelHandlerContext} netty中ChannelHandlerContext
	 * @param send 发送内容
	 */
	public static ChannelFuture sendByChannelHandlerContext(ChannelHandlerContext ctx, String send) {
		if (StringUtils.isBlank(send)) {
			return null;
		}

		if (null == ctx) {
			return null;
		}

		ByteBuf buf = getByteBuf(send);
		// ctx.writeAndFlush starts the write at this handler's place in the pipeline, whereas the
		// Channel versions start at the pipeline's tail.
		return ctx.writeAndFlush(buf);
	}

	/**
	 * 
	 * Channel数据往服务端发送bytes类型数据
	 * 
	 * @param ctx {@link ChannelHandlerContext} netty中ChannelHandlerContext
	 * @param send 发送内容
	 */
	public static ChannelFuture sendByChannelHandlerContext(ChannelHandlerContext ctx, byte[] send) {
		if (ArrayUtils.isEmpty(send)) {
			return null;
		}

		if (null == ctx) {
			return null;
		}

		ByteBuf buf = getByteBuf(send);
		return ctx.writeAndFlush(buf);
	}

	/**
	 * 
	 * 指定int值后, 返回一个长度为3的byte数组<br>
	 * 值限制在0到999之间, 位数不足时前面添'0'补齐<br>
	 * 使用ASCII编码格式转换
	 * 
	 * @param value 数字值
	 */
	public static byte[] fill3BytesFromInt(int value) {
		int length = 3;

		// Clamps before formatting, e.g. -5 becomes "000", 7 becomes "007" and 1234 becomes "999".
		if (value <= 0) {
			value = 0;
		}

		if (value > 999) {
			value = 999;
		}

		return fillBytesFromInt(value, length);
	}

	/**
	 * 
	 * 指定int值和长度后, 返回一个指定大小的byte数组<br>
	 * 当int位数小于指定长度，前面添'0'补齐, 当int位数大于指定长度, 截掉后面多余的位<br>
	 * 
	 * @param value 数字值
	 * @param length 长度
	 */
	public static byte[] fillBytesFromInt(int value, int length) {
		String paramStr = String.valueOf(value);
		int paramLength = paramStr.length();
		// paramLength keeps the original digit count, so at most one of the two branches applies;
		// a minus sign counts as a character and padding goes before it, e.g. -5 at length 3 gives
		// "0-5".
		if (paramLength < length) {
			int lack = (length - paramLength);
			for (int i = 0; i < lack; i++) {
				paramStr = Constants.STR_0 + paramStr;
			}
		}

		// Too many digits are cut from the right, keeping the leading ones: 12345 at length 3
		// gives "123", not "345".
		if (paramLength > length) {
			paramStr = StringUtils.substring(paramStr, 0, length);
		}

		return paramStr.getBytes(ClientConstants.ASCII);
	}

	/**
	 * 
	 * 指定int值和长度后, 返回一个指定大小的String<br>
	 * 当int位数小于指定长度，前面添'0'补齐, 当int位数大于指定长度, 截掉后面多余的位<br>
	 * 
	 * @param value 数字值
	 * @param length 长度
	 */
	public static String fillStringFromInt(int value, int length) {
		String paramStr = String.valueOf(value);
		int paramLength = paramStr.length();
		// Same padding and truncation as fillBytesFromInt, but the String is returned, e.g. 5 at
		// length 3 gives "005".
		if (paramLength < length) {
			int lack = (length - paramLength);
			for (int i = 0; i < lack; i++) {
				paramStr = Constants.STR_0 + paramStr;
			}
		}

		if (paramLength > length) {
			paramStr = StringUtils.substring(paramStr, 0, length);
		}

		return paramStr;
	}

	/**
	 * 
	 * 指定int值, 返回3位数字长度, 不足的前面补0, 值限制在0到999之间
	 * 
	 * @param value 数字值
	 */
	public static String fillString3FromInt(int value) {
		// Clamping keeps the result at three digits, e.g. 0 or any negative gives "000", 42 gives
		// "042" and 1200 gives "999".
		if (value <= 0) {
			value = 0;
		}

		if (value > 999) {
			value = 999;
		}

		return fillStringFromInt(value, 3);
	}

	/**
	 * 
	 * 判断连接是否可用 (缓存中存在Channel)
	 */
	public static boolean checkChannelAvailable() {
		// Only checks that ChannelCache holds a channel, not that the channel is open or active.
		Channel ch = ChannelCache.get();
		return (null != ch);
	}

	/**
	 * 
	 * 获取服务端连接地址
	 */
	public static String getServerAddr(ChannelHandlerContext ctx) {
		if (null == ctx) {
			return "";
		}
		// The cast requires the channel's remote address to be an InetSocketAddress; its toString
		// gives the host part followed by the port.
		InetSocketAddress isa = (InetSocketAddress) ctx.channel().remoteAddress();
		return isa.toString();
	}

	/**
	 * 
	 * 获取本机mac地址
	 */
	public static String getLocalMac() {
		byte[] macBytes = null;
		try {
			// Throws when no interface matches the local host's address, since getByInetAddress
			// then returns null; getHardwareAddress may itself return null, and either way the
			// shell fallback below runs.
			macBytes = NetworkInterface.getByInetAddress(InetAddress.getLocalHost()).getHardwareAddress();
		} catch (Exception e) {
			LogUtils.error("mac achieve by localhost error", e);
		}
		String mac = null;
		if (null != macBytes) {
			StringBuffer sb = new StringBuffer();
			for (byte element : macBytes) {
				// Masking with 0xFF keeps negative bytes positive, and single digits get a leading
				// zero, e.g. bytes 0x0A and 0xFF give "0AFF" after upper-casing.
				String str = Integer.toHexString(element & 0xFF);
				if (str.length() == 1) {
					sb.append("0" + str);
				} else {
					sb.append(str);
				}
			}
			mac = sb.toString().toUpperCase();
		} else {
			InputStreamReader isr = null;
			LineNumberReader lnr = null;
			try {
				LogUtils.error("cannot get local mac, try use linux shell");
				// linux
				Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
				process.waitFor();

				isr = new InputStreamReader(process.getInputStream());
				lnr = new LineNumberReader(isr);

				String str = null;
				while (null != (str = lnr.readLine())) {
					mac = str.trim().toUpperCase();
					break;
				}

				if (null != mac) {
					mac = mac.replaceAll(":", "");
				}
			} catch (Exception e) {
				LogUtils.error("mac achieve by shell error", e);
			} finally {
				if (null != lnr) {
					try {
						lnr.close();
					} catch (IOException e) {
						/* NOP */}
				}
				if (null != isr) {
					try {
						isr.close();
					} catch (IOException e) {
						/* NOP */}
				}
			}
		}
		// Returns null when both the interface lookup and the shell fallback yield nothing.
		LogUtils.log("<<< MAC address: " + mac + " >>>");
		return mac;
	}
}
