/*
 * Base for decoders that map one stored String to another String on decode.
 */
package com.eldaria.iot.client.core.common.decoder.base;

import com.eldaria.iot.client.core.common.decoder.base.intf.BaseDecoder;

/**
 * String -> String
 */
public abstract class StringToStringDecoder extends BaseDecoder<String, String> {

	public StringToStringDecoder(String target) {
		super(target);
	}

}
