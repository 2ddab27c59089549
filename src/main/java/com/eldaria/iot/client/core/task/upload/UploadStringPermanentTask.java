/*
 * Fixes the upload type to CommandType.RP for a task the base class repeats every interval, so
 * each cycle encodes buildUploadData() with UploadStringEncoder as the payload.
 */
package com.eldaria.iot.client.core.task.upload;

import com.eldaria.iot.client.core.common.send.CommandType;
import com.eldaria.iot.client.core.task.upload.base.BaseUploadPermanentTask;

/**
 * 
 *  上送数据任务 , 可执行<br>
 *  上送的内容为普通String字符串<br>
 *  上送任务会永久执行
 */
public abstract class UploadStringPermanentTask extends BaseUploadPermanentTask {

	public UploadStringPermanentTask(long interval, String uploadCmd, String uploadSequence) {
		super(interval, uploadCmd, uploadSequence);
	}

	@Override
	protected CommandType uploadType() {
		return CommandType.RP;
	}
	
	
}
