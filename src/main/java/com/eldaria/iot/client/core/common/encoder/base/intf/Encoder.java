package com.eldaria.iot.client.core.common.encoder.base.intf;

/**
 * 编码器。<br>如果传入类型为 eg:Long 之类的, 封装后类型可为byte, int 之类的
 * 
 * @param <T> 返回值的类型
 */
public interface Encoder<T> {

	/**
	 * 编码
	 */
	T encode();

}
