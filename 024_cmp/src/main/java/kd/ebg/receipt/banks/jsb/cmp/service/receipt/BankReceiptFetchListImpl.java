/*
 * Builds the receipt file list for one task in PROCESSING state by asking BankReceiptImpl for the
 * receipt of the request's account and transaction date. The returned file name becomes the only
 * entry and is stored as both fileName and fileLink, the two fields BankReceiptDownloadImpl reads
 * when it fetches and saves an archive. A missing name throws a ReceiptException instead of
 * returning an empty list.
 */
package kd.ebg.receipt.banks.jsb.cmp.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.jsb.cmp.service.receipt.api.BankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

import org.springframework.util.StringUtils;

/**
 * 江苏银行 电子回单
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Accepts only requests whose task status equals the PROCESSING id; a null request or a
        // null status yields false.
        if (request == null) {
            return false;
        }
        //PROCESSING:处理中
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }


    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        request.getTaskId().longValue();
        EBContext.getContext().getCustomID();
        ChannelSftp sftp = null;
        request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLoginId = request.getBankLoginId();
        BankFtpProperties ftpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        String sftp_path = ftpProperties.getFtpPath();
        sftp_path = StringUtils.hasText(sftp_path) ? sftp_path : "/";
        ftpProperties.getFrontProxyPath();

        EBContext.getContext().getParameter();
        List<DownloadListDetail> result = new ArrayList<>(16);

        transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String filename;
        logger.info("获取电子回单请求信息：\n accNo = " + accNo + " and transDate = " + transDate + "\n");
        // sendAndReceiveReceipt waits until BankReceiptImpl answers, and its data is taken as a
        // single file name, so one task yields at most one file.
        filename = sendAndReceiveReceipt(accNo,transDate);
        // A null or empty name throws, so the task fails rather than reporting success with
        // nothing to download.
        if (filename == null || "".equals(filename)) {
            throw new ReceiptException("本次获取的回单文件列表为空");
        } else {
            // Name and link are set to the same value, so the archive is saved locally under the
            // name it has at its source.
            DownloadListDetail downloadListDetail = new DownloadListDetail();//下载时按文件名和别名请求
            downloadListDetail.setFileName(filename);
            downloadListDetail.setFileLink(filename);
            result.add(downloadListDetail);
        }
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        logger.info(">>>>>>>>>江苏银行-FETCH-{}-{}-回单记录数量：{}", accNo, transDate, result.size());
        return BankReceiptResponseEB.success(result);
    }

    /**
     * Builds a request from the account and date, calls BankReceiptImpl.doBiz directly and casts
     * the response data to String. Data of any other type throws ClassCastException, and null data
     * passes through as null.
     */
    private String sendAndReceiveReceipt(String accNo,LocalDate localDate) {
        String v_ret = null;
        //创建请求数据
        BankReceiptRequest request = getBankReceiptRequest(accNo,localDate);
        //发送请求，并接收返回结果
        IBankReceipt bankReceipt = new BankReceiptImpl();
        BankReceiptResponseEB bankReceiptResponseEB = (BankReceiptResponseEB) bankReceipt.doBiz(request);
        //解析请求返回结果
        v_ret = (String) bankReceiptResponseEB.getData();
        return v_ret;
    }

    /**
     * 创建请求数据
     *
     */
    private BankReceiptRequest getBankReceiptRequest(String accNo,LocalDate transDate) {
        // Only account and date are set; every other request field is left at the builder's
        // default.
        BankReceiptRequest request = BankReceiptRequest.builder()
                .accNo(accNo)
                .transDate(transDate)
                .build();
        return request;
    }


    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // JSB_BankReceiptFetchList names this step, alongside JSB_BankReceiptDownload for the
        // download step.
        return "JSB_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取回单文件列表";
    }



}
