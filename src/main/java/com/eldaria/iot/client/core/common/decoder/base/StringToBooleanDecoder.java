/*
 * Base for decoders that turn one stored String into a Boolean when decode is called.
 */
package com.eldaria.iot.client.core.common.decoder.base;

import com.eldaria.iot.client.core.common.decoder.base.intf.BaseDecoder;

/**
 * String -> Boolean
 */
public abstract class StringToBooleanDecoder extends BaseDecoder<String, Boolean> {

	public StringToBooleanDecoder(String target) {
		super(target);
	}

}
