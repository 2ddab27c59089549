package com.eldaria.iot.client.core.client.base;

/**
 * 客户端基类
 */
public abstract class Client {

	/**
	 * 启动
	 * <br>同步启动
	 */
	public abstract void start();

	/**
	 * 停止
	 */
	public abstract void stop();

	/**
	 * 重启
	 */
	public abstract void restart();

	/**
	 * 是否已启动
	 */
	public abstract boolean isStart();

	/**
	 * 是否已经结束
	 */
	public abstract boolean isDead();

}
