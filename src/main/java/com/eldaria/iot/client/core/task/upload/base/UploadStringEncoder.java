/*
 * Builds one upload frame tagged CommandType.RP, putting the command, sequence, a three-digit
 * length and the data into Command.SEND_TEMPLATE in that order.
 */
package com.eldaria.iot.client.core.task.upload.base;

import com.eldaria.iot.client.core.common.encoder.base.intf.Encoder;
import com.eldaria.iot.client.core.common.send.CommandType;
import com.eldaria.iot.client.core.constants.Command;
import com.eldaria.iot.client.core.utils.ClientUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 *  上送数据的编码器(普通字符串格式)
 */
public class UploadStringEncoder implements Encoder<String> {

	private final String uploadCmd;
	private final String uploadSequence;
	private final String uploadData;
	
	public UploadStringEncoder(String uploadCmd, String uploadSequence, String uploadData){
		this.uploadCmd = uploadCmd;
		this.uploadSequence = uploadSequence;
		this.uploadData = uploadData;
	}
	
	@Override
	public String encode() {
		String data = this.uploadData;
		String length = null;
		// Null, empty or whitespace-only data becomes an empty payload with
		// Command.DEFAULT_LENGTH; any other data gets its character count padded to three digits,
		// e.g. 7 characters give "007", and counts over 999 are written as "999".
		if(StringUtils.isBlank(this.uploadData)){
			data = "";
			length = Command.DEFAULT_LENGTH;
		} else{
			length = ClientUtils.fillString3FromInt(data.length());
		}
		
		return String.format(Command.SEND_TEMPLATE, CommandType.RP, uploadCmd, uploadSequence, length, data);
	}

}
