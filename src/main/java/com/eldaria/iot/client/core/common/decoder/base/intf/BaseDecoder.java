/*
 * Keeps the input given at construction and passes it to doDecode on each decode call, so repeated
 * calls decode the same input.
 */
package com.eldaria.iot.client.core.common.decoder.base.intf;

/**
 * 继承自 {@link Decoder} 接口的基类
 * <br>特指传入类型为 target
 */
public abstract class BaseDecoder<T, R> implements Decoder<R> {

	private final T target;

	public BaseDecoder(T target) {
		this.target = target;
	}

	protected abstract R doDecode(T target);

	@Override
	public R decode() {
		return doDecode(this.target);
	}

}
