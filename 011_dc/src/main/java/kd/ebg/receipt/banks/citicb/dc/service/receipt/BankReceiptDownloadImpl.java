/*
 * Downloads the receipt files for a task whose status is DOWNLOADING. doBiz loads the task's
 * download details and builds the login, FTP and bank configs for the bank login. It then calls
 * download once per detail, and only details for which download returns true go into the success
 * response. download reads the account, receipt number and bill type back out of the detail's
 * fileLink and sends one GBK XML request through BankReceiptDownRequestImpl. It decodes the
 * returned Base64 zip into the account/date backup folder, unzips it, moves the extracted files
 * there under the detail's file name, and deletes the zip and the unzip folder. A ReceiptException
 * thrown along the way leaves doBiz and stops the remaining details.
 */
package kd.ebg.receipt.banks.citicb.dc.service.receipt;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.citicb.dc.service.receipt.api.BankReceiptDownRequestImpl;
import kd.ebg.receipt.banks.citicb.dc.service.receipt.util.ReceiptDetailUtil;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 中信银行直连版回单文件下载
 * <pre>
 * 1.下载，解压缩，移动文件。
 * 2.删除下载及解压缩过程的目录及文件。
 *
 */
public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Both services are fetched from the Spring context by init at the start of every doBiz call,
     * so they are null before the first call.
     */
    public DownloadListDetailService downloadListDetailService;
    public EBCReceiptInfoJsonService receiptInfoJsonService;

    /**
     * Sent as the action element of the download request and quoted in the error text when the
     * bank reports a failure.
     */
    private static final String TRANSCODE = "DLEDCDTD";//交易码
    /**
     * parse compares the response's status element against this value, ignoring case; any other
     * value makes parse throw.
     */
    private static final String SUCCESS = "AAAAAAA";//成功标识

    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    /**
     * Accepts only a non-null request whose task status equals the DOWNLOADING id; a null request
     * or null status is rejected before the comparison.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }

        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // 参考ENUM 选择正确的Status
        if (status != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }

        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        // init must run first, since downloadListDetailService is used just below.
        init(request);

        long taskId = request.getTaskId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLogin = request.getBankLoginId();
        String transDateStr = LocalDateUtil.formatDate(transDate);

        // Details are looked up with the task id as their reference id; every file from this task
        // then lands in one backup folder keyed by the fixed bank tag, the account and the
        // formatted trade date.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        // 文件接收路径
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("CITIC_DC", accNo, transDateStr);

        // Configs are built once per call for the bank login and shared by every download in the
        // loop.
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class,bankLogin);
        BankLoginProperties loginProperties = EBConfigBuilder.getInstance().buildConfig(BankLoginProperties.class,bankLogin);
        CITICBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CITICBDCCommConfig.class,bankLogin);
        // Collects only the details whose download returned true; a detail with an empty fileLink
        // is left out without an error.
        List<DownloadListDetail> result = new ArrayList<>(16);
        for (int i = 0; i < downloadListDetails.size(); i++) {
            DownloadListDetail detail = downloadListDetails.get(i);
            boolean flag = download(detail, bakFilePath, loginProperties, bankFtpProperties,config);
            if (flag) {
                result.add(detail);
            }
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * 根据回单信息 下载回单文件
     *
     * @param detail          业务明细
     * @param destFolder      结果附件目录
     * @param loginProperties
     * @param bankFtpProperties
     * @param config
     * @return
     */
    public boolean download(DownloadListDetail detail,String destFolder ,BankLoginProperties loginProperties, BankFtpProperties bankFtpProperties, CITICBDCCommConfig config) {
        // Stays false when the detail has no fileLink or the parsed response lacks fileName or
        // fileContent; every later failure throws instead of returning false.
        boolean result = false;
        String fileName = detail.getFileLink();
        String newFileName = detail.getFileName();
        if (fileName != null && fileName.length() > 0) {
            String host = loginProperties.getIp();
            int port = loginProperties.getPort();
            // Used only in the two log lines; the request itself goes through
            // BankReceiptDownRequestImpl.
            String requestURL = "http://" + host + ":" + port;

            // ReceiptDetailUtil reads the receipt number, bill type and account from the combined
            // fileLink value, so the account sent to the bank comes from here and not from the
            // task.
            String receiptNo = ReceiptDetailUtil.getReciptNo(detail.getFileLink());
            String receiptType = ReceiptDetailUtil.getBusiType(detail.getFileLink());
            String accNo = ReceiptDetailUtil.getAccNo(detail.getFileLink());

            LocalDate transDate = detail.getTransDate();
            String request = getDownLoadRequest(accNo,receiptNo,receiptType,transDate,config);
            logger.info("回单下载请求：\n" + requestURL + request);

            BankReceiptRequest receiptRequest = BankReceiptRequest.builder().requestStr(request).build();
            IBankReceipt iBankReceipt = new BankReceiptDownRequestImpl();
            // The bank reply comes back as the String data of the response object; parse throws if
            // its status is not the success code.
            String response = (String) ((BankReceiptResponseEB) iBankReceipt.doBiz(receiptRequest)).getData();
            logger.info("回单下载响应：\n" + requestURL + response);

            Map<String,String> map = parse(response);
            if (!map.containsKey("fileName") || !map.containsKey("fileContent")){
                return result;
            }
            String  zipName = map.get("fileName");

            // The unzip folder is the zip name with every ".zip" removed, e.g. zip "R1.zip" in
            // folder /bak gives /bak/R1.
            String unZipDir = destFolder + File.separator + zipName.replace(".zip","");

            // 保存文件
            String filePath = destFolder + File.separator + zipName;
            // Both paths are compared after canonical resolution, so a name carrying a path such
            // as "../x.zip" cannot write or unzip outside destFolder; a path that cannot be
            // resolved also counts as outside and throws.
            if (!isInsideFolder(destFolder, filePath) || !isInsideFolder(destFolder, unZipDir)) {
                throw new ReceiptException("回单文件名非法：" + zipName);
            }
            String  fileContent = map.get("fileContent");
            // An empty payload is treated as an error, not a skip; a non-empty one is
            // Base64-decoded straight to the zip path.
            if (fileContent.length() > 0) {
                if (!FileCommonUtils.base64ToFile(fileContent, filePath)) {
                    throw new ReceiptException("Base64解码发生错误,文件保存失败");
                }
            }else {
                throw new ReceiptException("文件内容为空");
            }

            // The handle is kept so the zip can be deleted after extraction.
            File sourceFile = FileCommonUtils.getFileByPath(filePath);

            //解压
            if (!GZFileUtils.unZipFiles(filePath,unZipDir)) {
                throw new ReceiptException("ZIP文件解压缩失败");
            };

            // 移动文件
            File unZipFile = FileCommonUtils.getFileByPath(unZipDir);
            // Every extracted entry is moved into destFolder under the detail's file name; if the
            // unzip path is not a directory, nothing is moved.
            if (unZipFile.isDirectory()) {
                for (File file : unZipFile.listFiles()) {
                    FileCommonUtils.moveFile(file,destFolder,newFileName);
                }
            }

            // Failing to delete the zip is only logged; the download still counts as a success.
            if (!sourceFile.delete()) {
                logger.warn("删除压缩文件：{}发生异常。",sourceFile.getAbsolutePath());
            } else {
                logger.info("删除压缩文件：{}成功。",sourceFile.getAbsolutePath());
            }

            // 删除多余文件
            boolean isDelete = unZipFile.delete();
            // File.delete removes a directory only when it is empty, so the logged flag is false
            // if any extracted entry was not moved out.
            logger.info("删除文件：{}-{}",unZipFile.getName(),isDelete);

            return true;
            }
        return result;
    }

    /**
     * Returns true only when path resolves to somewhere strictly below folder. The separator is
     * added to the base before the prefix test so that a sibling such as /bak/a2 does not pass for
     * /bak/a, and the folder itself fails too. An IOException while resolving either path returns
     * false.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds the single-receipt request as GBK XML. The stream root carries the transaction code,
     * the configured user id as userName, the client id as bankId, the current-day flag and the
     * account. A list named userDataList holds one row with the receipt number and bill type.
     */
    private String getDownLoadRequest(String accNo,String receiptNo,String receiptType ,LocalDate transDate ,CITICBDCCommConfig config) {
        //组织回单下载请求报文
        String userId = config.getReceipFitchList_userId();
        String clientId = config.getReceipFitchList_clientId();
        Element root = JDomExtUtils.createRoot("stream");
        JDomUtils.addChild(root, "action", TRANSCODE);
        JDomUtils.addChild(root, "userName",userId);
        JDomUtils.addChild(root, "bankId",clientId);

        String now = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String tDate = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // isCurrDay is "1" only when the trade date equals today's date on the local clock,
        // otherwise "2".
        JDomUtils.addChild(root, "isCurrDay",(now.equals(tDate))?"1":"2");

        JDomUtils.addChild(root, "accNo",accNo);

        // 单笔回单信息
        Element list = JDomUtils.addChild(root, "list");
        list.setAttribute("name", "userDataList");

        Element row = JDomUtils.addChild(list, "row");
        JDomUtils.addChild(row, "brSeqNo",receiptNo);
        JDomUtils.addChild(row, "billType",receiptType);

        return JDomExtUtils.doc2StrGBK(new Document(root));
    }

    /**
     * Returns the zip name, Base64 content, PDF name and size from a success reply. Any status
     * other than the success code throws ReceiptException carrying the bank's status and
     * statusText.
     */
    private Map<String,String> parse(String response){
        Map<String,String> result = Maps.newHashMapWithExpectedSize(8);
        Element root = JDomExtUtils.str2DocGBK(response).getRootElement();
        String status = JDomExtUtils.getChildText(root, "status");
        String statusText = JDomExtUtils.getChildText(root, "statusText");
        if (SUCCESS.equalsIgnoreCase(status)) {
            // 获取下载文件组
            Element list = JDomExtUtils.getChildElement(root,"list");
            // pdfName comes from the list's row, while the zip name, content and size sit directly
            // under the root.
            Element row = JDomExtUtils.getChildElement(list,"row");

            // 文件信息
            String pdfName = JDomExtUtils.getChildElement(row,"pdfName").getTextTrim();
            // 压缩文件
            String fileName = JDomExtUtils.getChildElement(root,"fileName").getTextTrim();
            // The content is read from the element spelled fileConTent but stored under the key
            // fileContent, which download looks up.
            String fileContent = JDomExtUtils.getChildElement(root,"fileConTent").getTextTrim();
            String size = JDomExtUtils.getChildElement(root,"size").getTextTrim();

            result.put("pdfName",pdfName);
            result.put("fileName",fileName);
            result.put("fileContent",fileContent);
            result.put("size",size);

        } else {
            throw new ReceiptException("调用" + TRANSCODE + "接口获取到银行返回的错误报文，银行返回码["+ status + "]："+ statusText);
        }
        return result;
    }


    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "CITICB_DC_BankReceiptDownload";
    }

    public String getBizDesc() {
        return "中信银行直连版回单文件下载";
    }
}
