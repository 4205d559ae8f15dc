package kd.ebg.receipt.common.framework.lock;

public interface FEPAccess {

	/**
	 * @description 通过zk获取资源
	 *
	 */
	 void lock();

	/**
	 * @description 通过zk在一段时间内获取资源
	 *
	 * @param time 等待秒数
	 */
	 void lock(int time);

	/**
	 * @description 释放
	 */
	 void release();

	/**
	 * 是否空闲 默认true
	 */
	default boolean isFree(){
		// Guards without a capacity check always report free.
		return true;
	}
}
