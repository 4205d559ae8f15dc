package kd.ebg.receipt.business.receipt.impl.handler;

import kd.bos.context.RequestContext;
import kd.ebg.receipt.business.receipt.framework.ScheduleHanlder;
import kd.ebg.receipt.business.receipt.utils.MessageToUserUtil;
import kd.ebg.receipt.business.receipt.utils.ReceiptDownloadConnectMonitorUtils;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.model.monitor.ReceiptConnectMonitorInfo;
import kd.ebg.receipt.common.model.repository.monitor.ReceiptConnectMonitorRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Tests every connect monitor (front proxy or SFTP address) with
 * ReceiptDownloadConnectMonitorUtils.testConnect, which records the result on the monitor and
 * drops a monitor that no bank login refers to any more. Each failed connection is sent as an
 * alert to the receivers of the system settings (MessageToUserUtil), with this handler's name as
 * the message source. Runs on the scheduling thread. Built as new
 * ConnectMonitorHandler(MonitorHandlerType.CONNECT.getName()).
 */
public class ConnectMonitorHandler extends ScheduleHanlder {

    EBGLogger logger = EBGLogger.getInstance().getLogger(ConnectMonitorHandler.class);

    public ConnectMonitorHandler(String name) {
        super(name);
    }

    public boolean preJob() {
        String customId = RequestContext.get().getTenantId();
        EBContext.setContext(EBContext.builder().customID(customId).logBizSeqID(Sequence.genSequence()).logRequestSeqID(Sequence.genSequence()).bizName("receipt").build());
        return true;
    }

    public void subProcess() {
        ReceiptConnectMonitorRepository repository = SpringContextUtil.getBean(ReceiptConnectMonitorRepository.class);
        ReceiptSystemProperties systemProperties = EBConfigBuilder.getInstance().buildConfig(ReceiptSystemProperties.class);
        ReceiptDownloadConnectMonitorUtils monitorUtils = new ReceiptDownloadConnectMonitorUtils();
        int failCount = 0;
        for (ReceiptConnectMonitorInfo info : repository.findAll()) {
            try {
                monitorUtils.testConnect(info.getId());
            } catch (Exception e) {
                failCount++;
                logger.error("回单下载连接监控-连接失败-" + info.getReceipt_way() + "-" + info.getIp() + ":" + info.getPort(), e);
                String errorMsg = "回单下载连接失败(" + info.getReceipt_way() + " " + info.getIp() + ":" + info.getPort() + ")：" + e.getMessage();
                new MessageToUserUtil().sendAlertMsgToUser(systemProperties, errorMsg, this.name);
            }
        }
        logger.info("回单下载连接监控完成-{}-失败{}个", RequestContext.get().getTenantId(), failCount);
    }

    /**
     * testConnect puts its own context on the thread, so the one left now is removed.
     */
    public boolean afterJob() {
        EBContext.destroy();
        return true;
    }
}
