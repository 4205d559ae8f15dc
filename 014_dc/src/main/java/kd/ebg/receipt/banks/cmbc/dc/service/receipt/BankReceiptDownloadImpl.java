/*
 * Downloads the receipt files listed for a task once the task reaches DOWNLOADING status. doBiz
 * loads the DownloadListDetail rows stored for the task id and passes each to download. download
 * keeps a file already present in the backup folder, or else asks the bank for it. The bank step
 * splits the stored link, sends it through BankReceiptFileDownImpl and parses the GBK XML reply.
 * It then writes the Base64 content to disk. The response holds every detail whose file is now on
 * disk; any failure throws and ends the whole run.
 */
package kd.ebg.receipt.banks.cmbc.dc.service.receipt;

import com.google.common.collect.Maps;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.cmbc.dc.constants.CmbcDcConstants;
import kd.ebg.receipt.banks.cmbc.dc.service.receipt.api.BankReceiptFileDownImpl;
import kd.ebg.receipt.banks.cmbc.dc.service.receipt.info.CmbcFileInfo;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.jdom.Element;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Stays null until init runs, so any entry point that uses it must call init first, as doBiz
     * does.
     */
    public DownloadListDetailService downloadListDetailService;

    public EBCReceiptInfoJsonService receiptInfoJsonService;

    /**
     * Looks up the services from the Spring context on each call; the request argument is not
     * used.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // Only DOWNLOADING tasks reach this handler. The fetch-list handler takes PROCESSING
        // tasks, so the two never claim the same task state.
        if (status != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }

        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);

        String bankVersionId = request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // Builds the backup folder from version ID, account and formatted date; each file is saved
        // there under its detail's file name.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        long taskId = request.getTaskId();

        // 查询刚刚创建的文件列表并对其进行下载
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);

        List<DownloadListDetail> result = new ArrayList<>(16);
        // An exception from any one detail leaves the loop, so no partial result is returned for
        // the task.
        for (int i = 0; i < downloadListDetails.size(); i++) {
            DownloadListDetail downloadListDetail = downloadListDetails.get(i);
            List<DownloadListDetail> details = download(downloadListDetail,  bakFilePath,accNo,transDate);
            // 这些电子文件要从银行下到banks下一个额外创建的bak目录
            result.addAll(details);
        }

        return BankReceiptResponseEB.success(result);
    }

    /**
     * Returns a list holding the detail, or an empty list when the link is null or empty; the
     * check uses the bank-side link, not the local file name.
     */
    public List<DownloadListDetail> download(DownloadListDetail detail,String bakFilePath,String accNo,LocalDate transDate) {
        String fileName = detail.getFileLink();
        String newFileName = detail.getFileName();

        List<DownloadListDetail> result = new ArrayList<>(16);

        String filePath = bakFilePath + File.separator + newFileName;
        if (fileName != null && fileName.length() > 0) {
            // 查看当前文件是否存在
            File receiptFile = FileCommonUtils.getFileByPath(filePath);
            // A file already on disk is reused, so a rerun of the task does not call the bank
            // again for files it already has.
            if (receiptFile.exists()) {
                result.add(detail);
            } else {
                // 去银行下载文件
                boolean download = downloadFromBank(fileName,newFileName,bakFilePath,accNo,transDate);
                // downloadFromBank either returns true or throws, so in practice this branch adds
                // the detail or the exception propagates.
                if (download) {
                    result.add(detail);
                }
            }

        }
        return result;
    }

    /**
     * 根据流水号和文件名去银行下载文件，并保存到bak目录
     *
     * @param fileName
     * @param newFileName
     * @param bakFilePath
     * @return 返回是否下载成功
     */
    private boolean downloadFromBank(String fileName,String newFileName,String bakFilePath,String accNo,LocalDate transDate) {

        // The link stored by the fetch step joins inquiry number and file name with SEPERATOR; for
        // example "12345+abc.xml" gives innerNo "12345" and xmlFileName "abc.xml".
        String mixInfo = fileName;
        String[] innerNoInfos = EBGStringUtils.split(mixInfo, CmbcDcConstants.SEPERATOR);
        String innerNo = innerNoInfos[0];// 查询流水号
        String xmlFileName = innerNoInfos[1];// 文件名字
        Map<String, Object> paramsMap = Maps.newHashMapWithExpectedSize(2);
        paramsMap.put("innerNo",innerNo);
        paramsMap.put("xmlFileName",xmlFileName);

        BankReceiptRequest receiptRequest = BankReceiptRequest.builder().accNo(accNo)
                .transDate(transDate)
                .paramsMap(paramsMap).build();

        IBankReceipt iBankReceipt = new BankReceiptFileDownImpl();
        BankReceiptResponseEB responseEB = iBankReceipt.doBiz(receiptRequest);
        // The file-download call returns the raw XML reply as its data, so it is cast to String
        // and parsed here.
        String responseStr = (String) responseEB.getData();
        CmbcFileInfo cmbcFileInfo = parse(responseStr, xmlFileName);
        // parse fills the file name only when the reply carried one, so an empty name here means
        // the bank sent no file and the task fails.
        if (!EBGStringUtils.isEmpty(cmbcFileInfo.getFileName())) {
            // 将文件保存至bak目录
            String filePath = bakFilePath + File.separator + newFileName;
            // The content is Base64 text from the reply; it is decoded straight to the backup
            // path, and a failed write stops the task.
            if (!FileCommonUtils.base64ToFile(cmbcFileInfo.getFileContent(), filePath)) {
                throw new ReceiptException("Base64解码发生错误,文件保存失败");
            }
            return true;
        } else {
            throw new ReceiptException("文件内容为空");
        }
    }

    /**
     * Parses the reply as GBK and reads responseHeader/status; code "0" means success, and then
     * DownloadFileName and DownloadFileContent are read from xDataBody. When the name is empty,
     * the returned object stays empty, and the caller turns that into an exception.
     */
    private CmbcFileInfo parse(String response, String compareFileName) {
        CmbcFileInfo result = new CmbcFileInfo();
        Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
        Element rspHeader = root.getChild("responseHeader");
        Element status = rspHeader.getChild("status");
        String code = JDomUtils.getUnNullChildElement(status, "code").getTextTrim();
        String msg = JDomUtils.getUnNullChildElement(status, "message").getTextTrim();
        // Any other code, for example "E1" with a message, becomes a ReceiptException that carries
        // both, so the bank's reason reaches the task.
        if ("0".equalsIgnoreCase(code)) {

            Element xDataBody = JDomExtUtils.getChildElement(root, "xDataBody");
            String fileName = JDomExtUtils.getChildElement(xDataBody, "DownloadFileName").getTextTrim();

            String fileContent=JDomExtUtils.getChildText(xDataBody,"DownloadFileContent");

            if (!EBGStringUtils.isEmpty(fileName)) {
                result.setFileName(fileName);
                result.setFileContent(fileContent);
            }
            return result;

        } else {
            throw new ReceiptException("调用b2eElectNoteDownLoad接口获取到银行错误报文，银行返回码[" + code + "]:" + msg);
        }
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // This code identifies the handler to the framework and keeps its value independent of the
        // class name.
        return "CMB_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return "招行回单文件下载";
    }
}
