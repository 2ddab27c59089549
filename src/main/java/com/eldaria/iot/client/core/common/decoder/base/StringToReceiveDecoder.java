/*
 * Base for decoders that parse one stored String into a Receive; CommonDecoder is one such
 * subclass.
 */
package com.eldaria.iot.client.core.common.decoder.base;

import com.eldaria.iot.client.core.common.decoder.base.intf.BaseDecoder;
import com.eldaria.iot.client.core.common.receive.Receive;

/**
 * String -> Receive型的 解码器基类
 */
public abstract class StringToReceiveDecoder extends BaseDecoder<String, Receive> {

	public StringToReceiveDecoder(String target) {
		super(target);
	}

}
