/*
 * Formats one upload frame tagged CommandType.RJ from the command, sequence and data given to the
 * constructor, filling Command.SEND_TEMPLATE with a three-digit length field.
 */
package com.eldaria.iot.client.core.task.upload.base;

import com.eldaria.iot.client.core.common.encoder.base.intf.Encoder;
import com.eldaria.iot.client.core.common.send.CommandType;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.utils.ClientUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 *  上送数据的编码器(JSON格式)
 */
public class UploadJsonEncoder implements Encoder<String> {

	private final String uploadCmd;
	private final String uploadSequence;
	private final String uploadData;
	
	public UploadJsonEncoder(String uploadCmd, String uploadSequence, String uploadData){
		this.uploadCmd = uploadCmd;
		this.uploadSequence = uploadSequence;
		this.uploadData = uploadData;
	}
	
	@Override
	public String encode() {
		String data = this.uploadData;
		String length = null;
		// Blank data, including null, is sent as empty with Command.DEFAULT_LENGTH; otherwise the
		// character count is zero-padded and capped, e.g. 42 characters give "042" and 1500 give
		// "999", with all 1500 still appended.
		if(StringUtils.isBlank(this.uploadData)){
			data = "";
			length = Command.DEFAULT_LENGTH;
		} else{
			length = ClientUtils.fillString3FromInt(data.length());
		}
		
		return String.format(Command.SEND_TEMPLATE, CommandType.RJ, uploadCmd, uploadSequence, length, data);
	}

}
