/*
 * Finds the shared access for a bank login and blocks until it holds a lease, then returns it for
 * a later release call on the same thread.
 */
package kd.ebg.receipt.common.framework.lock;

import java.util.Objects;

import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FEPAccessUtil {

	private static final Logger logger = LoggerFactory.getLogger(FEPAccessUtil.class);

	private static final String BASE_TIME = "2099-01-01 00:00:00.000";

	public static FEPAccess access(String bankVersionId, String bankLoginId) {
		// A context with no type is marked as an inner request before the customer id is read.
		if (StringUtils.isEmpty(EBContext.getContext().getType())) {
			EBContext.getContext().setRequestInner();
		}
		String customId = EBContext.getContext().getCustomID();
		DistributedAccessManager distributedAccessManager = SpringContextUtil.getBean(DistributedAccessManager.class);
		FEPAccess access = distributedAccessManager.getAccess(customId, bankVersionId, bankLoginId);
		access.lock();
		return access;
	}

	public static void release(FEPAccess access) {
		// Null is ignored, so callers can release in a finally block even when getting access
		// failed.
		if (Objects.nonNull(access)){
			access.release();
		}
	}
}
