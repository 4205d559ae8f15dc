/*
 * Builds the list of receipt files to download for a task whose status is PROCESSING. doBiz loads
 * the task and pages through the bank's receipt query for the task's single trade date, sending a
 * GBK XML request through BankReceiptInfoRequestImpl for each page. Each receipt with a number
 * becomes a DownloadListDetail. Its fileLink combines account, bill type and receipt number, and
 * its file name is account-date-receipt-flag.pdf, with a counter added for repeats. Paging
 * advances by the rows actually returned and stops when their running total reaches the bank's
 * totalCount; an empty final list throws.
 */
package kd.ebg.receipt.banks.citicb.dc.service.receipt;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.citicb.dc.service.receipt.api.BankReceiptInfoRequestImpl;
import kd.ebg.receipt.banks.citicb.dc.service.receipt.util.CiticbFileInfo;
import kd.ebg.receipt.banks.citicb.dc.service.receipt.util.ReceiptDetailUtil;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 中信银行直连版回单文件列表获取
 * <pre>
 * 1.上送查询指定一天内的回单文件列表
 * 2.解析返回的回单列表信息，每一笔回单信息需要转换为下载文件列表中的单笔文件信息。
 *
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    /**
     * Set from the Spring context by init at the start of each doBiz call; downloadTaskService
     * supplies the task whose account and trade date drive the query.
     */
    public DownloadListDetailService downloadListDetailService;
    public DownloadTaskService downloadTaskService;

    /**
     * Sent as the action of every page request and quoted in the error text on a failed status.
     */
    private static final String TRANSCODE = "DLEDDRSQ";//交易码
    private static final String SUCCESS = "AAAAAAA";//成功标识
    /**
     * Sent as pageSize; the next page's startNo moves by the rows the bank actually returned, not
     * by this value.
     */
    private int pageSize = 9;//每页大小 回单数量9

    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    /**
     * Accepts only a non-null request with a non-null status equal to the PROCESSING id.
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
        // 获取回单文件列表在执行中状态进行，确保match选择的业务类与本类一致
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest) {
        init(bankReceiptHandleRequest);
        long taskId = bankReceiptHandleRequest.getTaskId();
        DownloadListTask task = this.downloadTaskService.findById(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);

        String accNo = task.getAccNo();
        // The bank login comes from the current EBContext, not from the request, and selects the
        // login and bank configs.
        String bankLogin = EBContext.getContext().getBankLoginID();
        // 起始单号
        int startNo = 1;
        // startNo is 1-based and count tracks the rows received so far; both grow by the same row
        // count after each page.
        boolean hasNext = false;
        int count = 0;
        // Shared by all pages, so duplicate suffixes count repeats across the whole day.
        Map<String,Integer> countMap = Maps.newHashMapWithExpectedSize(16);

        BankLoginProperties loginProperties = EBConfigBuilder.getInstance().buildConfig(BankLoginProperties.class,bankLogin);
        String host = loginProperties.getIp();
        int port = loginProperties.getPort();
        // Used only in the log lines; the request goes through BankReceiptInfoRequestImpl.
        String requestURL = "http://" + host + ":" + port;
        // With a totalCount of 20, page one from startNo 1 returns 9 rows (count 9, next startNo
        // 10) and page two returns 9 (count 18, startNo 19). Page three returns 2 (count 20), and
        // parseNext then reports no more pages.
        do {
            String request = getRequestXml(accNo, task.getTransDate(),startNo,bankLogin);
            logger.info("中信银行-回单信息请求：\n" + requestURL + request);
            BankReceiptRequest receiptRequest = BankReceiptRequest.builder().requestStr(request).build();
            IBankReceipt iBankReceipt =new BankReceiptInfoRequestImpl();
            String response = (String) ((BankReceiptResponseEB) iBankReceipt.doBiz(receiptRequest)).getData();
            logger.info("中信银行-回单信息响应：\n" + requestURL + response);

            // 解析回复文件信息
            List<CiticbFileInfo> fileInfos = parseFileInfo(response,accNo);
            int rowCount = countRows(response);

            for (CiticbFileInfo info : fileInfos) {
                // 拼接文件名，文件名： 账号-交易日期-回单号-借贷标识.pdf
                StringBuilder  builder = new StringBuilder();
                builder.append(task.getAccNo()).append("-")
                        .append(task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE)).append("-")
                        .append(info.getReceiptNo()).append("-")
                        .append(info.getCreditDebitFlag()).append(".")
                        .append("pdf");
                // The first time a name appears it is stored with 0 and used unchanged. A later
                // occurrence increments the stored count and inserts it before .pdf, e.g. the
                // second "acc-yyyyMMdd-R1-C.pdf" becomes "acc-yyyyMMdd-R1-C-1.pdf" and the third
                // "acc-yyyyMMdd-R1-C-2.pdf".
                String fileName = builder.toString();
                if (countMap.containsKey(fileName)) {
                    Integer recount = countMap.get(fileName);
                    recount++;
                    StringBuilder  newFileBuilder = new StringBuilder();
                    newFileBuilder.append(task.getAccNo()).append("-")
                            .append(task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE)).append("-")
                            .append(info.getReceiptNo()).append("-")
                            .append(info.getCreditDebitFlag()).append("-")
                            .append(recount).append(".")
                            .append("pdf");
                    countMap.put(fileName,recount);
                    fileName =  newFileBuilder.toString();
                } else {
                    countMap.put(fileName,0);
                }

                DownloadListDetail detail = new DownloadListDetail();

                // fileLink packs account, bill type and receipt number through ReceiptDetailUtil;
                // BankReceiptDownloadImpl reads those three back out of it to build its download
                // request.
                detail.setFileLink(ReceiptDetailUtil.getMixReceiptInfo(task.getAccNo(), info.getFileName(),info.getReceiptNo()));
                detail.setFileName(fileName);
                detail.setTransDate(task.getTransDate());
               result.add(detail);
            }
            // Every returned row is counted, with or without a receipt number. Paging stops once
            // that count reaches the bank's total.
            startNo += rowCount;
            count+=rowCount;
            hasNext = parseNext(response,count);
        } while (hasNext) ;
        // Thrown when no row on any page had a receipt number, even if the bank returned rows.
        if (result.size() == 0) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }

        return BankReceiptResponseEB.success(result);

    }

    /**
     * 组织请求
     * @param  accNo  账号
     * @param  transDate  查询日期
     * @param  startNo  起始单号
     * @param  bankLogin  银行登录标识
     * @return
     */
    private String getRequestXml(String accNo, LocalDate transDate,int startNo,String bankLogin) {
        // Builds one page request as GBK XML for a single day. startDate and endDate both equal
        // the trade date, billType is "0", the amount range is fixed from 0.01 to
        // 9999999999999.99, and pageSize and startNo select the page. The bank config is rebuilt
        // for every page.
        CITICBDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(CITICBDCCommConfig.class,bankLogin);
        String userId = config.getReceipFitchList_userId();

        //组织回单-回单列表请求报文
        Element root = JDomExtUtils.createRoot("stream");
        JDomUtils.addChild(root, "action", TRANSCODE);
        JDomUtils.addChild(root, "userName",userId);

        String now = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String tDate = transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // qryType is "1" when the trade date is today on the local clock, else "2".
        JDomUtils.addChild(root, "qryType",(now.equals(tDate))?"1":"2");

        JDomUtils.addChild(root, "accNo",accNo);
        JDomUtils.addChild(root, "billType","0");

        // 最小金额
        JDomUtils.addChild(root, "minAmt","0.01");
        // 最大金额
        JDomUtils.addChild(root, "maxAmt","9999999999999.99");

        JDomUtils.addChild(root, "startDate",transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(root, "endDate",transDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(root, "pageSize",String.valueOf(pageSize));
        JDomUtils.addChild(root, "startNo",String.valueOf(startNo));

        return JDomExtUtils.doc2StrGBK(new Document(root));

    }

    /**
     * 解析返回的回单文件列表信息
     *
     * @param bankRsp 银行回单文件列表响应报文
     * @param accNo 本方账号
     * @return
     */
    private List<CiticbFileInfo> parseFileInfo(String bankRsp, String accNo) {
        // Keeps only rows whose brseqNo is non-empty, and stores each row's billType as the info's
        // file name. A status other than the success code throws ReceiptException before any row
        // is read.
        List<CiticbFileInfo> result = new ArrayList<>(16);

        Element root = JDomExtUtils.str2DocGBK(bankRsp).getRootElement();
        String status = JDomExtUtils.getChildText(root, "status");
        String statusText = JDomExtUtils.getChildText(root, "statusText");
        if (SUCCESS.equalsIgnoreCase(status)) {
            //解析报文
            Element list = JDomExtUtils.getChildElement(root, "list");
            List<Element> elements = list.getChildren("row");
            for (Element e : elements) {
                String bresqNo = JDomExtUtils.getChildText(e, "brseqNo");
                String billType = JDomExtUtils.getChildText(e, "billType");
                String payerAccNo = JDomExtUtils.getChildText(e, "payerAccNo");
                String payeeAccNo = JDomExtUtils.getChildText(e, "payeeAccNo");
                // 回单号非空时记录，按本方账号是收款方还是付款方确定借贷标识
                if (!EBGStringUtils.isEmpty(bresqNo)) {
                    CiticbFileInfo info = new CiticbFileInfo();
                    info.setReceiptNo(bresqNo);
                    info.setFileName(billType);
                    // The payee side is checked first, so when the account is both payer and payee
                    // the flag is C; when it matches neither, no flag is set.
                    if (accNo.equals(payeeAccNo)) {
                        info.setCreditDebitFlag("C");
                    } else if (accNo.equals(payerAccNo)) {
                        info.setCreditDebitFlag("D");
                    }
                    result.add(info);
                }
            }
        } else {
            throw new ReceiptException("调用" + TRANSCODE + "接口获取到银行返回的错误报文，银行返回码["+ status + "]："+ statusText);
        }
        return result;
    }
    private int countRows(String bankRsp) {
        // Parses the reply again and counts every row in its list; it expects the list element to
        // be present.
        Element root = JDomExtUtils.str2DocGBK(bankRsp).getRootElement();
        Element list = JDomExtUtils.getChildElement(root, "list");
        return list.getChildren("row").size();
    }

    private boolean parseNext(String bankRsp, int count) {
        // Another page is wanted only while the running count is below the reply's totalCount; a
        // non-success status gives false. A missing or non-numeric totalCount makes
        // Integer.parseInt throw NumberFormatException.
        boolean flag = false;
        Element root = JDomExtUtils.str2DocGBK(bankRsp).getRootElement();
        String status = JDomExtUtils.getChildText(root, "status");
        if (SUCCESS.equalsIgnoreCase(status)) {
            // 本次查询到的回单总笔数
            String totalCountStr = JDomExtUtils.getChildText(root,"totalCount");
            int totalCount =Integer.parseInt(totalCountStr);
            flag = count < totalCount;
        }

        return flag;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "CITICB_DC_BankReceiptFetchList";
    }

    public String getBizDesc() {
        return "获取中信银行直连版回单文件列表";
    }

}
