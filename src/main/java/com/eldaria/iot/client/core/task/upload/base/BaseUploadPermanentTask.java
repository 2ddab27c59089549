/*
 * Runs one upload over and over. The constructor checks the interval and the command and sequence
 * lengths. call() then loops: it waits until DeviceCache.isReady is set and ChannelCache holds a
 * channel, encodes buildUploadData() with the encoder that uploadType() selects, and writes the
 * frame to that channel. Each pass ends with a sleep of interval milliseconds, whether the upload
 * was sent, skipped or failed. start() hands the task to ClientUtils.submit, which picks the pool
 * from the task's class.
 */
package com.eldaria.iot.client.core.task.upload.base;

import com.eldaria.iot.client.core.cache.ChannelCache;
import com.eldaria.iot.client.core.cache.DeviceCache;
import com.eldaria.iot.client.core.common.encoder.base.intf.Encoder;
import com.eldaria.iot.client.core.common.result.ClientResult;
import com.eldaria.iot.client.core.common.send.CommandType;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.task.base.PermanentTask;
import com.eldaria.iot.client.core.utils.ClientUtils;
import com.eldaria.iot.client.core.utils.LogUtils;

import io.netty.channel.Channel;

import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 上送数据任务  , 任务不可执行<br>
 * 执行该任务 业务方指定上送参数
 */
public abstract class BaseUploadPermanentTask extends PermanentTask {

	private final long interval;
	private final String uploadCmd;
	private final String uploadSequence;

	/**
	 * 上送数据任务构造器
	 * @param interval 任务上送间隔时间 (毫秒){@code interval > 0}
	 * @param uploadCmd 上送的命令{@code uploadCmd.length() == 3}
	 * @param uploadSequence 上送的序列{@code uploadSequence.length() == 6}
	 */
	public BaseUploadPermanentTask(long interval, String uploadCmd, String uploadSequence) {
		super();

		if (interval <= 0) {
			throw new IllegalArgumentException("upload task [interval] must > 0, interval : " + interval);
		}

		// isBlank rejects null, empty and whitespace-only values with NullPointerException before
		// the length check, so length() is never called on null.
		if (StringUtils.isBlank(uploadCmd)) {
			throw new NullPointerException("upload task [uploadCmd] must be null");
		}
		if (uploadCmd.length() != Command.CMD_LENGTH) {
			throw new IllegalArgumentException("upload task [uploadCmd] lenght must be 3, command : " + uploadCmd);
		}

		if (StringUtils.isBlank(uploadSequence)) {
			throw new NullPointerException("upload task [uploadSequence] must be null");
		}
		if (uploadSequence.length() != Command.SESSION_ID_LENGTH) {
			throw new IllegalArgumentException("upload task [uploadSequence] lenght must be 6, uploadSequence : " + uploadSequence);
		}

		this.interval = interval;
		this.uploadCmd = uploadCmd;
		this.uploadSequence = uploadSequence;
	}

	/**
	 * 
	 * 命令类型
	 */
	protected abstract CommandType uploadType();

	/**
	 * 
	 * 构造上传内容
	 */
	protected abstract String buildUploadData();

	@Override
	public ClientResult call() throws Exception {
		// The loop has no exit, so call() never returns a ClientResult; every sleep in it catches
		// and ignores any exception.
		while (true) {
			// 硬件未就绪
			while (!DeviceCache.isReady) {
				// Polls the ready flag once per interval, e.g. an interval of 5000 checks every 5
				// seconds until the device is ready.
				try {
					Thread.sleep(this.interval);
				} catch (Exception e) {
					/* NOP */ }
			}

			// The channel is fetched again on every pass, so a channel replaced in ChannelCache is
			// used from the next cycle on.
			Channel channel = ChannelCache.get();
			// Channel未就绪
			if (null == channel) {
				try {
					Thread.sleep(this.interval);
				} catch (Exception e) {
					/* NOP */ }
				continue;
			}

			// 执行上送操作
			try {
				Encoder<String> encoder = null;
				CommandType type = this.uploadType();
				// The type is read on every pass, and buildUploadData() runs only for RP or RJ;
				// any other type throws, is logged below, and the loop carries on after the sleep.
				if (type == CommandType.RP) {
					encoder = new UploadStringEncoder(uploadCmd, uploadSequence, this.buildUploadData());
				} else if (type == CommandType.RJ) {
					encoder = new UploadJsonEncoder(uploadCmd, uploadSequence, this.buildUploadData());
				} else {
					throw new IllegalArgumentException("command type is invalid, must in (RP, RJ)");
				}

				String send = encoder.encode();
				if (null != send) {
					// The returned ChannelFuture is not kept, so the log line records the frame as
					// handed to the channel, not as confirmed written.
					ClientUtils.sendByChannel(channel, send);
					LogUtils.logWithTime("execute upload - " + type + uploadCmd + uploadSequence + " - " + send);
				}
			} catch (Exception e) {
				// Failures from uploadType, buildUploadData, encoding or sending are logged here
				// so the loop survives them and tries again next interval.
				LogUtils.error("execute upload has excetion - " +  this.getClass(), e);
			}

			try {
				Thread.sleep(this.interval);
			} catch (Exception e) {
				/* NOP */ }
		}
	}

	public Future<ClientResult> start() {
		return ClientUtils.submit(this);
	}

}
