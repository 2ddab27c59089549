/*
 * Client-wide configuration: charset, timeouts, decoder limits, heartbeat values and the
 * dispatcher address, plus the serializable settings objects that override some of them.
 * writeSettingsFile stores a Settings object by Java serialization in a temp-directory file named
 * after its class's simple name, readSettingsFile restores it, and deleteSettingsFile removes it.
 * initSettings reads both settings files and copies their values into the non-final statics
 * PING_INTERVAL, MAX_READ_IDLE, DISPATCHER_HOST and DISPATCHER_PORT. Code reading those statics
 * sees saved values only after initSettings has run; until then they hold the declared defaults or
 * null.
 */
package com.eldaria.iot.client.core.constants;

import com.eldaria.iot.client.core.cache.ConnectCache;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.util.CharsetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.nio.charset.Charset;

public final class ClientConstants {

	// 字符编码
	/** 字符编码 */
	public static final Charset ASCII = CharsetUtil.US_ASCII;
	/** 字符编码 */
	public static final String UTF8 = "UTF-8";

	// 超时时间配置
	/** 连接调度服务器超时 */
	public static final long DISPATCHER_TIMEOUT = 60L;
	public static final long DISPATCHER_REBOOT_INTERVAL = 5 * 1000L;
	/** 连接客户端超时 */
	public static final long CLIENT_BOOT_TIMEOUT = 15 * 1000L;
	public static final long CLIENT_REBOOT_INTERVAL = 5 * 1000L;
	public static final long CLIENT_CHECK_INTERVAL = 5L;

	// 编解码参数
	/** 最大数据传输长度 - 100K */
	public static final int DECODE_MAX_LENGTH = 100 * 1024;
	/** 是否去除分隔符 */
	public static final boolean DECODE_STRIP_DELIMITER = true;
	/** 快速失败模式 */
	public static final boolean DECODE_FAST_FAIL = true;

	// 心跳参数
	/** 心跳时长 - 秒 <br/> read - 最大空闲时间; write - 禁用 */
	public static int MAX_READ_IDLE = 200;
	public static final int MAX_WRITE_IDLE = 0;
	/**
	 * initSettings overwrites this with SettingsPing.interval, and MAX_READ_IDLE with
	 * SettingsPing.timeout, when that file reads back.
	 */
	public static int PING_INTERVAL = 60;

	// 公用返回
	public static final String LOG_DIVIDE = " | ";
	public static final String RESP_DEF_SUCCESS = "S";
	public static final String RESP_DEF_FAILED = "F";

	// 设备型号
	public static EnumEquipSystem SYSTEM = EnumEquipSystem.DEFAULT_ANDROID;
	
	// 缓存
	/** 会话最大缓存数 */
	public static final int SESSION_MAX_CACHE = 256;

	// 调度服务器动态属性
	public static String DISPATCHER_HOST;
	/**
	 * Integer rather than int, so it stays null until initSettings loads a dispatcher file;
	 * unboxing it while null throws NullPointerException.
	 */
	public static Integer DISPATCHER_PORT;

	///////////////////////////////////////////////////////////////////////////////////////// 以下为客户端配置

	public interface Settings extends Serializable {
	}

	public static class SettingsPing implements Settings {
		/**
		 * Fixed so that a file written earlier still deserializes; if it changes, reading an old
		 * file fails and readSettingsFile returns null.
		 */
		private static final long serialVersionUID = -6682470906455071121L;

		private int interval;
		private int timeout;

		public SettingsPing(int interval, int timeout) {
			this.interval = interval;
			this.timeout = timeout;
		}

		public int getInterval() {
			return interval;
		}

		public void setInterval(int interval) {
			this.interval = interval;
		}

		public int getTimeout() {
			return timeout;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}

		@Override
		public String toString() {
			return "interval: " + interval + ", timeout: " + timeout;
		}
	}

	public static class SettingsDispatcher implements Settings {
		private static final long serialVersionUID = 4926794892134836913L;
		private final String host;
		private final int port;

		public SettingsDispatcher(String host, int port) {
			this.host = host;
			this.port = port;
		}

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}

		@Override
		public String toString() {
			return "host: " + host + ", port: " + port;
		}

	}

	public static boolean writeSettingsFile(Settings settings) {
		// Files are keyed by simple class name only, so two Settings classes with the same simple
		// name would share one file.
		File file = getTmpFile(settings.getClass().getSimpleName());
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				LogUtils.error("创建配置文件失败 - " + settings, e);
				return false;
			}
		}
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// Opening the stream truncates an existing file, so each write replaces the stored
			// object.
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(settings);
			LogUtils.log("文件 :" + file.getAbsolutePath() + ", 写入 : " + settings);
		} catch (Exception e) {
			LogUtils.error("写入配置文件失败 - " + file.getAbsolutePath() + " - " + settings, e);
			return false;
		} finally {
			// Close failures are ignored; the method still returns true once writeObject has
			// finished.
			if (null != oos) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Settings> T readSettingsFile(Class<T> clz) {
		File file = getTmpFile(clz.getSimpleName());
		if (!file.exists()) {
			LogUtils.log("配置文件不存在 - " + file.getAbsolutePath());
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object settings = null;
		final String expectedClassName = clz.getName();
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Called for each class descriptor in the stream, so only objects whose class
					// name equals clz's full name are accepted.
					if (!expectedClassName.equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "unexpected class in settings file");
					}
					return super.resolveClass(desc);
				}
			};
			settings = ois.readObject();
			LogUtils.log("文件 :" + file.getAbsolutePath() + ", 读取 : " + settings);
		} catch (Exception e) {
			LogUtils.error("读取配置文件失败 - " + file.getAbsolutePath(), e);
			return null;
		} finally {
			if (null != ois) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			}
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return (T) settings;
	}

	public static <T extends Settings> void deleteSettingsFile(Class<T> clz) {
		File file = getTmpFile(clz.getSimpleName());
		if (!file.exists()) {
			LogUtils.log("配置文件不存在 - " + file.getAbsolutePath());
			return;
		}
		file.delete();
	}

	/**
	 * For example, with java.io.tmpdir "/tmp" and SettingsPing this yields
	 * "/tmp/psd-client-SettingsPing".
	 */
	private static File getTmpFile(String name) {
		String tmpRoot = System.getProperty("java.io.tmpdir");
		return new File(tmpRoot + File.separator + "psd-client-" + name);
	}

	/**
	 * Each file is applied independently, so a missing or unreadable one leaves its statics
	 * untouched; the dispatcher values also go to ConnectCache.
	 */
	public static void initSettings() {
		SettingsPing ping = readSettingsFile(SettingsPing.class);
		if (null != ping) {
			PING_INTERVAL = ping.getInterval();
			MAX_READ_IDLE = ping.getTimeout();
		}
		SettingsDispatcher dispatcher = readSettingsFile(SettingsDispatcher.class);
		if (null != dispatcher) {
			DISPATCHER_HOST = dispatcher.getHost();
			DISPATCHER_PORT = dispatcher.getPort();
			ConnectCache.setDispatcherHost(dispatcher.getHost());
			ConnectCache.setDispatcherPort(dispatcher.getPort());
		}
	}

}
