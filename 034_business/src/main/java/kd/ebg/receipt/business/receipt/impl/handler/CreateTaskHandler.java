/*
 * Schedules receipt-creation tasks for the current tenant across its enabled banks and bank
 * logins. preJob opens a logging context for the tenant. subProcess walks each bank that has
 * logins, version info and accounts, gets one batch number per bank and transaction date, and
 * submits one task per login and date to a pool from EBThreadPools. afterJob, or the error path in
 * subProcess, then tears the context down. The handler's name serves as the task type for
 * TaskFactory and for the pool key.
 */
package kd.ebg.receipt.business.receipt.impl.handler;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.framework.EBThreadPools;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.framework.TaskActuator;
import kd.ebg.receipt.business.receipt.framework.TaskFactory;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;
import kd.ebg.receipt.common.framework.frame.BankVersion;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.BankAcntService;
import kd.ebg.receipt.common.framework.services.BankLoginService;
import kd.ebg.receipt.common.framework.services.BankVersionService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.utils.ReceiptCommonAipUtil;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.BankLogin;
import kd.ebg.receipt.common.model.receipt.BankListEntity;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class CreateTaskHandler extends ScheduleHanlder {
    EBGLogger logger  = EBGLogger.getInstance().getLogger(CreateTaskHandler.class);

    public CreateTaskHandler(String name) {
        super(name);
    }

    /**
     * This must run before subProcess, because createTasks later sets the bank version and login
     * ids on this context. The two freshly generated sequence ids tag this run's logs.
     */
    public boolean preJob() {
        String customId = RequestContext.get().getTenantId();
        EBContext.setContext(EBContext.builder().customID(customId).logBizSeqID(Sequence.genSequence()).logRequestSeqID(Sequence.genSequence()).bizName("receipt").build());
        return true;
    }

    public void subProcess() {
        try {
            createTasks();
        } catch (Throwable e) {
            // The context is cleared before rethrowing because ScheduleHanlder.process never
            // reaches afterJob when subProcess throws. The exception also stops the later handlers
            // in the chain.
            EBContext.destroy();
            throw e;
        }
    }

    private void createTasks() {
        BankLoginService bankLoginService = SpringContextUtil.getBean(BankLoginService.class);
        BankVersionService bankVersionService = SpringContextUtil.getBean(BankVersionService.class);
        DownloadTaskService receiptDownloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        BankAcntService bankAcntService = SpringContextUtil.getBean(BankAcntService.class);
        BankBundleManager bankBundleManager = BankBundleManager.getInstance();
        String customId = RequestContext.get().getTenantId();
        List<BankListEntity> bankListEntities = bankVersionService.findByCustomId(customId);
        // An empty bank list, like an empty login list below, ends the run with only a log line
        // and submits no task.
        if (bankListEntities.size() == 0) {
            logger.info("该租户-{}-启用的银行列表为空", customId);
            return;
        }
        List<BankLogin> bankLoginList = bankLoginService.getByCustomId(customId);
        if (bankLoginList.size() == 0) {
            logger.info("该租户-{}-未配置前置机", customId);
            return;
        }
        // bank version id -> bank login ids
        Map<String, Set<String>> allBankLoginMap = Maps.newHashMapWithExpectedSize(8);
        // Groups login ids by bank version id, so several logins on one bank share one set and
        // duplicate ids collapse.
        for (BankLogin bankLogin : bankLoginList) {
            Set<String> bankLoginSet = new HashSet<>();
            if (allBankLoginMap.containsKey(bankLogin.getBankVersionId())) {
                bankLoginSet = allBankLoginMap.get(bankLogin.getBankVersionId());
            }

            bankLoginSet.add(bankLogin.getKey().getBankLoginId());
            allBankLoginMap.put(bankLogin.getBankVersionId(), bankLoginSet);
        }

        LocalDate startDate = LocalDate.now().minusDays(1L);
        String startDateStr = LocalDateUtil.formatDate(startDate);
        ReceiptSystemProperties systemProperties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        int createTaskPeriod = systemProperties.getCreateTaskPeriod();
        List<String> createTaskDateList = new ArrayList<>(16);
        // Dates count back from today. With a period of 3 the list holds yesterday, two days ago
        // and three days ago. A period of 1, 0 or less yields only yesterday.
        if (createTaskPeriod > 1) {
            for (int i = 1; i <= createTaskPeriod; ++i) {
                LocalDate transDate = LocalDate.now().minusDays((long)i);
                String transDateStr = LocalDateUtil.formatDate(transDate);
                createTaskDateList.add(transDateStr);
            }
        } else {
            createTaskDateList.add(startDateStr);
        }

        for (BankListEntity bankListEntity : bankListEntities) {
            String bankVersionId = bankListEntity.getNumber();
            String enable = bankListEntity.getEnable();
            // A bank is skipped with a log line when its enable flag is "0", when no login uses
            // it, when the bundle manager has no version info for it, or when it has no accounts.
            if (Objects.equals(enable, "0")) {
                this.logger.info("该租户-{}-未启用该银行-{}", new Object[]{customId, bankVersionId});
                continue;
            }
            if (!allBankLoginMap.containsKey(bankVersionId)) {
                this.logger.info("该租户-{}-该银行-{}-未配置前置机", new Object[]{customId, bankVersionId});
                continue;
            }
            Set<String> bankLoginSet = allBankLoginMap.get(bankVersionId);
            this.logger.info("该租户{}-该银行-{}-一共配置了{}个前置机", new Object[]{customId, bankVersionId, Integer.valueOf(bankLoginSet.size())});
            BankVersion versionInfo = bankBundleManager.getBankVersionInfo(bankVersionId);
            if (Objects.isNull(versionInfo)) {
                this.logger.info("该租户{}-该银行-{}-还未开发回单模块", new Object[]{customId, bankVersionId});
                continue;
            }
            List<BankAcnt> bankAcntList = bankAcntService.selectByCustomIdAndBankVersion(customId, bankVersionId);
            if (bankAcntList.size() == 0) {
                this.logger.info("该租户{}-该银行-{}-还未配置回单账号", new Object[]{customId, bankVersionId});
                continue;
            }
            // One batch number per bank and date is fetched and passed to handleReceiptInfo here,
            // before the login loop. Every login of this bank therefore submits its tasks for a
            // given date under the same batch.
            Map<String, String> requestSeqIDMap = Maps.newHashMapWithExpectedSize(16);
            for (String transDateStr : createTaskDateList) {
                LocalDate transDate = LocalDateUtil.parserDate(transDateStr);
                String requestSeqID = receiptDownloadTaskService.getUniqueBatchNoByBankAndDateAndCustomId(bankVersionId, transDate, customId);
                ReceiptCommonAipUtil.handleReceiptInfo(customId, bankVersionId, requestSeqID, transDate);
                // The key is the bank version id followed by the date string, so bank B and date D
                // give BD. The login loop reads it back with the same concatenation.
                String mapKey = bankVersionId + transDateStr;
                requestSeqIDMap.put(mapKey, requestSeqID);
            }

            // Sets the bank on the shared context; the loop below overwrites the login id on each
            // pass.
            EBContext.getContext().setBankVersionID(bankVersionId);
            boolean isSupportTodayReceipt = false;
            String todayRequestSeqID = "";
            // today's batch is prepared only once, based on the first bank login
            boolean isBreak = false;
            for (String bankLoginId : bankLoginSet) {
                EBContext.getContext().setBankLoginID(bankLoginId);
                // The today-receipt setting is read only from the first login the set yields. Its
                // answer and today's batch then apply to every login of this bank.
                if (!isBreak) {
                    BankFtpProperties ftpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
                    // Support is turned on only when the setting equals this literal exactly; any
                    // other value, null included, leaves it off.
                    if (Objects.equals(ftpProperties.isSupportTodayReceipt(), "是")) {
                        isSupportTodayReceipt = true;
                    }

                    if (isSupportTodayReceipt) {
                        todayRequestSeqID = receiptDownloadTaskService.getUniqueBatchNoByBankAndDateAndCustomId(bankVersionId, LocalDate.now(), customId);
                        ReceiptCommonAipUtil.handleReceiptInfo(customId, bankVersionId, todayRequestSeqID, LocalDate.now());
                    }

                    isBreak = true;
                }

                // When today is supported, each login also submits a task for today's date under
                // the batch obtained above.
                if (isSupportTodayReceipt) {
                    this.logger.info("该租户{}-该银行-{} 支持创建当日回单", new Object[]{customId, bankVersionId});
                    ReceiptHandlerRequest receiptHandlerRequest = new ReceiptHandlerRequest();
                    receiptHandlerRequest.setBankVersion(bankVersionId);
                    receiptHandlerRequest.setBatchSeqId(todayRequestSeqID);
                    receiptHandlerRequest.setTransDate(LocalDateUtil.formatDate(LocalDate.now()));
                    receiptHandlerRequest.setType(this.name);
                    receiptHandlerRequest.setBankLoginId(bankLoginId);
                    receiptHandlerRequest.setCustomId(customId);
                    TaskActuator task = TaskFactory.getTask(receiptHandlerRequest);
                    // When the name is create, EBThreadPools leaves the login out of the pool key.
                    // All logins of this tenant and account then queue in one ten-thread pool.
                    EBThreadPools.getThreadPool(this.name, bankLoginId, customId).submit(task);
                }

                // One task follows per past date and login. With 2 logins and a period of 3 that
                // makes 6 tasks for this bank, plus 2 more if today is supported.
                for (String transDateStr : createTaskDateList) {
                    String mapKey = bankVersionId + transDateStr;
                    String requestSeqID = requestSeqIDMap.get(mapKey);
                    ReceiptHandlerRequest receiptHandlerRequest = new ReceiptHandlerRequest();
                    receiptHandlerRequest.setBankVersion(bankVersionId);
                    receiptHandlerRequest.setBatchSeqId(requestSeqID);
                    receiptHandlerRequest.setTransDate(transDateStr);
                    receiptHandlerRequest.setType(this.name);
                    receiptHandlerRequest.setBankLoginId(bankLoginId);
                    receiptHandlerRequest.setCustomId(customId);
                    TaskActuator task = TaskFactory.getTask(receiptHandlerRequest);
                    EBThreadPools.getThreadPool(this.name, bankLoginId, customId).submit(task);
                }
            }
        }

        logger.info("创建任务处理完成-{}", customId);
    }

    /**
     * Runs only when subProcess returns normally. If subProcess throws, it destroys the context
     * itself.
     */
    public boolean afterJob() {
        // Pairs with the setContext call in preJob.
        EBContext.destroy();
        return true;
    }
}
