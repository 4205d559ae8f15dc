package kd.ebg.receipt.business.receipt.impl.handler;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.framework.services.BankLoginService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.BankLogin;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * For the tenant in the current request, submits one reconciliation create task per configured
 * bank login of each enabled bank version that supports reconciliation statements, for yesterday
 * (the task decides per login whether it is wanted and whether it is daily or monthly). Built as
 * new ReconciliationCreateTaskHandler(ReconciliationHandlerType.CREATE.getName()).
 */
public class ReconciliationCreateTaskHandler extends TaskStageHandler {

    public ReconciliationCreateTaskHandler(String name) {
        super(name);
    }

    public void subProcess() {
        BankLoginService bankLoginService = SpringContextUtil.getBean(BankLoginService.class);
        BankBundleManager bankBundleManager = BankBundleManager.getInstance();
        String customId = RequestContext.get().getTenantId();
        // bank version id -> bank login ids
        Map<String, Set<String>> allBankLoginMap = Maps.newHashMapWithExpectedSize(8);
        for (BankLogin bankLogin : bankLoginService.getByCustomId(customId)) {
            allBankLoginMap.computeIfAbsent(bankLogin.getBankVersionId(), k -> new HashSet<>()).add(bankLogin.getKey().getBankLoginId());
        }
        String transDate = LocalDateUtil.formatDate(LocalDate.now().minusDays(1L));
        int count = 0;
        List<String> bankVersionIds = getBankVersionIds(customId);
        for (String bankVersionId : bankVersionIds) {
            BankVersion versionInfo = bankBundleManager.getBankVersionInfo(bankVersionId);
            if (Objects.isNull(versionInfo) || !versionInfo.isSupportReconciliation() || !allBankLoginMap.containsKey(bankVersionId)) {
                continue;
            }
            for (String bankLoginId : allBankLoginMap.get(bankVersionId)) {
                submit(null, customId, bankVersionId, bankLoginId, null, transDate, null);
                count++;
            }
        }
        logger.info("对账单创建任务提交完成-{}-{}个", customId, count);
    }
}
