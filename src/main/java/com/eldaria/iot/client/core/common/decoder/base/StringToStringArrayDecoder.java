/*
 * Base for decoders that split one stored String into a String array on decode.
 */
package com.eldaria.iot.client.core.common.decoder.base;

import com.eldaria.iot.client.core.common.decoder.base.intf.BaseDecoder;

/**
 * String -> String[]
 */
public abstract class StringToStringArrayDecoder extends BaseDecoder<String, String[]> {

	public StringToStringArrayDecoder(String target) {
		super(target);
	}

}
