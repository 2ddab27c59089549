/*
 * Performs one upload and reports the outcome. The constructor checks the command and sequence
 * lengths. call() waits without limit for DeviceCache.isReady, gives the channel one 10-second
 * retry, encodes buildUploadData() with the encoder picked by uploadType() and writes the frame.
 * Unlike the repeating variant, every path returns a ClientResult: an error when no channel
 * appears or a step throws, success when the encoder yields nothing, and ClientTask.SUCCESS after
 * a write.
 */
package com.eldaria.iot.client.core.task.upload.base;

import com.eldaria.iot.client.core.cache.ChannelCache;
import com.eldaria.iot.client.core.cache.DeviceCache;
import com.eldaria.iot.client.core.common.encoder.base.intf.Encoder;
import com.eldaria.iot.client.core.common.result.ClientResult;
import com.eldaria.iot.client.core.common.send.CommandType;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.task.base.ShortTask;
import com.eldaria.iot.client.core.task.base.intf.ClientTask;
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
public abstract class BaseUploadShortTask extends ShortTask {

	private final String uploadCmd;
	private final String uploadSequence;

	/**
	 * 上送数据任务构造器
	 * @param uploadCmd 上送的命令{@code uploadCmd.length() == 3}
	 * @param uploadSequence 上送的序列{@code uploadSequence.length() == 6}
	 */
	public BaseUploadShortTask(String uploadCmd, String uploadSequence) {
		super();
		
		// isBlank rejects null, empty and whitespace-only values with NullPointerException, so the
		// length checks that follow never see null.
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
		// 硬件未就绪
		while (!DeviceCache.isReady) {
			// Polls the ready flag every 3 seconds with no upper bound, so the task can stay here
			// indefinitely while the device is not ready.
			try {
				Thread.sleep(3 * 1000L);
			} catch (Exception e) {
				/* NOP */ }
		}

		Channel channel = ChannelCache.get();
		// Channel未就绪
		if (null == channel) {
			// One retry only: if the channel is absent at first and present after the 10-second
			// wait, the upload goes ahead; if it is absent both times, the check below returns an
			// error.
			try {
				Thread.sleep(10 * 1000L);
			} catch (Exception e) {
				/* NOP */ }
			channel = ChannelCache.get();
		}
		// Still no channel after the wait: nothing is sent, so the task fails
		if (null == channel) {
			return ClientResult.error("channel is not ready, upload abandoned");
		}
		
		// 执行上送操作
		try {
			Encoder<String> encoder = null;
			CommandType type = this.uploadType();
			if(type == CommandType.RP){
				encoder = new UploadStringEncoder(uploadCmd, uploadSequence, this.buildUploadData());
			} else if(type == CommandType.RJ){
				encoder = new UploadJsonEncoder(uploadCmd, uploadSequence, this.buildUploadData());
			} else{
				throw new IllegalArgumentException("command type is invalid, must in (RP, RJ)");
			}
				
			String send = encoder.encode();
			// A non-null frame leads to ClientTask.SUCCESS once handed to the channel; the
			// ChannelFuture is dropped, so the result does not reflect whether the write
			// succeeded.
			if(null != send){
				ClientUtils.sendByChannel(channel, send);
				LogUtils.logWithTime("execute upload - " + type + uploadCmd + uploadSequence + " - " + send);
			} else{
				return ClientResult.success("no data need upload");
			}
			return ClientTask.SUCCESS;
		} catch (Exception e) {
			// Failures from uploadType, buildUploadData, encoding or sending all end here as an
			// error result rather than propagating out of call().
			LogUtils.error("execute upload has excetion - " +  this.getClass(), e);
			return ClientResult.error("execute upload has excetion");
		}
		
	}

	public Future<ClientResult> start() {
		return ClientUtils.submit(this);
	}
	
}
