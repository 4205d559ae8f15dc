/*
 * Caps concurrent receipt work on one bank login across processes with a Curator
 * InterProcessSemaphoreV2 of concurrencyCount permits. Leases taken by lock and lock(int) are
 * stored under the current thread's name, and release returns them for that same name. isFree
 * compares the semaphore's participant nodes with the limit. Progress is logged at info level, and
 * lock(int) also logs failures at error level.
 */
package kd.ebg.receipt.common.framework.lock.receipt;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import kd.ebg.receipt.common.core.cluster.ClusterManager;
import kd.ebg.receipt.common.exception.EBConnection;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.lock.FEPAccess;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.apache.curator.CuratorConnectionLossException;
import org.apache.curator.framework.recipes.locks.InterProcessSemaphoreV2;
import org.apache.curator.framework.recipes.locks.Lease;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistributedReceiptFepAccess implements FEPAccess{
	private static Logger logger = LoggerFactory.getLogger(DistributedReceiptFepAccess.class);

	private String key;

	/**
	 *  同一个账号下的并发数
	 */
	private int concurrencyCount;

	private InterProcessSemaphoreV2 semaphore;

	/**
	 * Held leases keyed by thread name, one per name.
	 */
	private ConcurrentMap<String, Lease> leaseConcurrentMap;


	public DistributedReceiptFepAccess(String key, int concurrencyCount){
		this.key = key;
		// A limit of 0 or below becomes 1.
		if (concurrencyCount > 0) {
			this.concurrencyCount = concurrencyCount;
		}else {
			this.concurrencyCount = 1;
		}
		semaphore = SpringContextUtil.getBean(ClusterManager.class).getSemaphore(key, this.concurrencyCount);
		leaseConcurrentMap = new ConcurrentHashMap<>();
	}


	/**
	 * @description 通过zk获取资源
	 *
	 */
	@Override
	public void lock() {
		// This is checked outside the try, so an error from the lookup propagates as is; a false
		// result is raised in the try and becomes a wrapped exception carrying its message.
		boolean isConnected = SpringContextUtil.getBean(ClusterManager.class).isConnection();
		try {
			if (!isConnected) {
				throw new EBConnection("失去与zookeeper连接");
			}
			logger.info("准备获取回单分布式授权");
            Lease acquire = semaphore.acquire();
            leaseConcurrentMap.put(Thread.currentThread().getName(), acquire);
            logger.info("获取回单分布式授权成功");
		}catch (Exception e){
			if (e instanceof EBConnection){
				throw EBExceiptionUtil.loginAccessException("获取回单分布式锁失败," + e.getMessage(), e);
			}
			// Connection loss from Curator or ZooKeeper gets its own message; every other failure,
			// such as interruption, gets the generic one.
			if (e instanceof CuratorConnectionLossException || e instanceof KeeperException.ConnectionLossException){
				throw EBExceiptionUtil.loginAccessException("获取回单分布式锁失败,失去与zookeeper连接", e);
			}
			throw EBExceiptionUtil.loginAccessException("获取回单分布式锁失败", e);
		}
	}

	/**
	 * @description 通过zk按照时间获取资源
	 *
	 * @param time 等待秒数
	 */
	@Override
	public void lock(int time) {
		boolean isConnected = SpringContextUtil.getBean(ClusterManager.class).isConnection();
		try {
			if (!isConnected) {
				throw new EBConnection("失去与zookeeper连接");
			}
			logger.info("准备获取回单分布式授权");
			// On timeout Curator returns null, which ConcurrentHashMap refuses to store, so a
			// timed-out wait surfaces through the catch as the generic failure.
			Lease acquire = semaphore.acquire(time, TimeUnit.SECONDS);
            leaseConcurrentMap.put(Thread.currentThread().getName(), acquire);
			logger.info("获取回单分布式授权成功");
		}catch (Exception e){
			logger.error("获取回单分布式锁异常：{}", e.getMessage());
			if (e instanceof EBConnection){
				throw EBExceiptionUtil.loginAccessException("获取回单分布式锁失败," + e.getMessage(), e);
			}
			if (e instanceof CuratorConnectionLossException   || e instanceof KeeperException.ConnectionLossException){
				throw EBExceiptionUtil.loginAccessException("获取回单分布式锁失败,失去与zookeeper连接", e);
			}
			throw EBExceiptionUtil.loginAccessException("获取回单分布式锁失败", e);
		}
	}

	/**
	 *  判断资源是否空闲 达到当前设置的连接数则视为锁不空闲
	 */
	@Override
	public boolean isFree() {
		try {
			Collection<String> tempNodes = semaphore.getParticipantNodes();
			logger.info("ZK分布式锁当前临时节点的个数：" + tempNodes.size());
			logger.info("当前回单分布式锁个数为：" + this.concurrencyCount);
			// With a limit of 1, a single participant node already makes this report busy.
			return tempNodes.size() < this.concurrencyCount;
		}catch (Exception e){
			// Any error reading the nodes reports the access as free.
			return true;
		}
	}


	/**
	 * @description 释放当前线程持有的授权
	 *
	 */
	@Override
	public void release(){
        // Removing the lease rather than reading it means a second release on the same thread
        // finds nothing and only logs.
        Lease lease = leaseConcurrentMap.remove(Thread.currentThread().getName());
		if(Objects.nonNull(lease)){
			semaphore.returnLease(lease);
			logger.info("释放回单分布式授权成功");
		}else {
			logger.info("当前线程没有获取授权");
		}

	}
}
