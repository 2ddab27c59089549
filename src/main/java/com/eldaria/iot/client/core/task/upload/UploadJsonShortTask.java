/*
 * Fixes the upload type to CommandType.RJ for a single-run upload, so the base class's call()
 * encodes buildUploadData() with UploadJsonEncoder once.
 */
package com.eldaria.iot.client.core.task.upload;

import com.eldaria.iot.client.core.common.send.CommandType;
import com.eldaria.iot.client.core.task.upload.base.BaseUploadShortTask;

/**
 * 
 *  上送数据任务 , 可执行<br>
 *  上送的内容为Json格式字符串<br>
 *  上送任务会执行一次后销毁
 */
public abstract class UploadJsonShortTask extends BaseUploadShortTask {

	public UploadJsonShortTask(String uploadCmd, String uploadSequence) {
		super(uploadCmd, uploadSequence);
	}

	@Override
	protected CommandType uploadType() {
		return CommandType.RJ;
	}
	
	
}
