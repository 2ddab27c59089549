package com.eldaria.iot.client.core.common.decoder.base.intf;

/**
 * 解码器。<br>如果传入类型为byte, int 之类的, 封装后类型可为 eg:Long 之类的
 * 
 * @param <T> 返回值的类型
 */
public interface Decoder<T> {

	/**
	 * 解码
	 */
	T decode();

}
