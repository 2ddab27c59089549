/*
 * Base for decoders that turn one stored String into a list of Strings on decode.
 */
package com.eldaria.iot.client.core.common.decoder.base;

import com.eldaria.iot.client.core.common.decoder.base.intf.BaseDecoder;

import java.util.List;

/**
 * String -> List&lt;String&gt;
 */
public abstract class StringToStringListDecoder extends BaseDecoder<String, List<String>> {

	public StringToStringListDecoder(String target) {
		super(target);
	}

}
