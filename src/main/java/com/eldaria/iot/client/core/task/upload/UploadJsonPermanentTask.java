/*
 * Fixes the upload type to CommandType.RJ for a task the base class repeats every interval, so
 * each cycle encodes buildUploadData() with UploadJsonEncoder.
 */
package com.eldaria.iot.client.core.task.upload;

import com.eldaria.iot.client.core.common.send.CommandType;
import com.eldaria.iot.client.core.task.upload.base.BaseUploadPermanentTask;

/**
 * 
 *  上送数据任务 , 可执行<br>
 *  上送的内容为Json格式字符串<br>
 *  上送任务会永久执行
 */
public abstract class UploadJsonPermanentTask extends BaseUploadPermanentTask {

	public UploadJsonPermanentTask(long interval, String uploadCmd, String uploadSequence) {
		super(interval, uploadCmd, uploadSequence);
	}

	@Override
	protected CommandType uploadType() {
		return CommandType.RJ;
	}
	
	
}
