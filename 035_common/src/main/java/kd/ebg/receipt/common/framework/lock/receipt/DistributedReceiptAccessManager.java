/*
 * Lazily builds and caches one receipt access object per tenant and bank login, keyed first by the
 * request context's account id and then by bank login id. getAccess reads without locking and
 * calls the synchronized ensureExist only for a missing entry. Its maps are separate from the
 * general access manager's.
 */
package kd.ebg.receipt.common.framework.lock.receipt;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.framework.lock.AccessManager;
import kd.ebg.receipt.common.framework.lock.FEPAccess;

import org.springframework.stereotype.Component;

@Component
public class DistributedReceiptAccessManager implements AccessManager {

	private ConcurrentMap<String, Map<String, FEPAccess>> fepAccessConcurrentMap;

	private final BankBundleManager bankBundleManager;

	public DistributedReceiptAccessManager(BankBundleManager bankBundleManager) {
		fepAccessConcurrentMap = new ConcurrentHashMap<>();
		this.bankBundleManager = bankBundleManager;
	}

	private synchronized void ensureExist(String customerId, String bankVersionId, String bankLoginId) {
		String tenantId = RequestContext.get().getAccountId();
		Map<String, FEPAccess> loginIdAccessMap = fepAccessConcurrentMap.getOrDefault(tenantId,
				new ConcurrentHashMap<>(16));
		// putIfAbsent returns null when this call stored the new map, so the null case re-reads
		// it; either way loginIdAccessMap ends up as the stored map.
		loginIdAccessMap = fepAccessConcurrentMap.putIfAbsent(tenantId, loginIdAccessMap);
		if (loginIdAccessMap == null) {
			loginIdAccessMap = fepAccessConcurrentMap.getOrDefault(tenantId, new ConcurrentHashMap<>(16));
		}
		// Synchronization keeps this check-then-put atomic, so a login gets one access object;
		// later calls reuse it whatever customerId or bankVersionId they pass.
		if (!loginIdAccessMap.containsKey(bankLoginId)) {

			BankVersion versionInfo = bankBundleManager.getBankVersionInfo(bankVersionId);
			if(!Objects.nonNull(versionInfo)){
				throw EBExceiptionUtil.preCheckException("根据bankVersionId:" + bankVersionId + "未找到实现");
			}
			int concurrentCount = versionInfo.getConcurrentCount();
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(customerId).append("/");
			stringBuilder.append(tenantId).append("/");
			stringBuilder.append(bankVersionId).append("/");
			stringBuilder.append(bankLoginId);
			String nodeKey = stringBuilder.toString();
			// For these two version ids the limit is forced to 1, whatever the version reports.
			// This runs after the node key is built, so the key is unchanged.
			if (bankVersionId.equalsIgnoreCase("BOC_NET") || bankVersionId.equalsIgnoreCase("CCB_CCIP")) {
				concurrentCount = 1;
			}
			FEPAccess access = new DistributedReceiptFepAccess(nodeKey, concurrentCount);
			loginIdAccessMap.put(bankLoginId, access);
		}
	}

	@Override
	public FEPAccess getAccess(String customerId, String bankVersionId, String bankLoginId) {
		String tenantId = RequestContext.get().getAccountId();
		if (fepAccessConcurrentMap.containsKey(tenantId)) {
			if (!fepAccessConcurrentMap.get(tenantId).containsKey(bankLoginId)) {
				ensureExist(customerId, bankVersionId, bankLoginId);
			}
		} else {
			ensureExist(customerId, bankVersionId, bankLoginId);
		}
		return fepAccessConcurrentMap.get(tenantId).get(bankLoginId);
	}
}
