/*
 * Fetches the list of receipt files for one account and transaction date from the bank and returns
 * them as download list entries. doBiz first gets a batch number, either from the cache or by
 * submitting a batch request. It then passes that number to sendAsynReceiptReq, which pages
 * through the file-name query and parses each XML response into "fileId@@@@@fileName" strings.
 * doBiz splits those strings into DownloadListDetail objects. match accepts only processing tasks,
 * and only when receipts are in file format or the test environment is active. doBiz calls init
 * itself, so the service lookup happens before any other work.
 */
package kd.ebg.receipt.banks.cib.dc.services.receipt;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.banks.cib.dc.services.receipt.api.GetBankReceiptNameApiImpl;
import kd.ebg.receipt.banks.cib.dc.services.receipt.api.SubmitBankReceiptBatchNoApiImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.cache.CosmicCache;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.jdom.Document;
import org.jdom.Element;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);
    public DownloadListDetailService downloadListDetailService;
    @Override
    public void init(BankReceiptHandleRequest request) {
        // Looked up from the Spring context on each init call instead of being injected, so it
        // stays null until init or doBiz has run.
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // A null request or a null task status is rejected before anything else is checked.
        if (request==null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // Only tasks whose status id equals PROCESSING are considered.
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        if(RequestContextUtils.receiptFormatIsFile() || FileCommonUtils.isTestEnv()) {//针对这两类环境采用前置机下载
            return true;
        }
        return false;
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        String accNo = request.getAccNo();//调度账号
        LocalDate transDate=request.getTransDate();
        String bankLoginId = request.getBankLoginId();
        String customId = EBContext.getContext().getCustomID();
        logger.info("兴业银行-获取回单文件列表-租户号-{}-调度账号:{} bankLoginId:{}", customId, accNo,bankLoginId);
        List<DownloadListDetail> result = new ArrayList<DownloadListDetail>(16);
        try {
            logger.info("调度账号:{} 调度日期：{}", accNo,LocalDateUtil.formatDate(transDate));
            // The key joins the account number and the formatted transaction date with a colon, so
            // each account and date pair caches its own batch number.
            String key = accNo + ":" + LocalDateUtil.formatDate(transDate);//缓存能用上的时候尽量用, cache系统重启等原因导致cache失效的时候, 不用, 不重复调用拿取回单批次号接口
            String batchNo = CosmicCache.get(key);
            //1. 先调用提交回单批次号，主要用于取得回单的批次号CltRefNo
            //这里批次号的目的是为了获取到回单文件列表，如果缓存拿不到批次号或是测试环境，则重新取批次号
            if (EBGStringUtils.isEmpty(batchNo)||FileCommonUtils.isTestEnv()){
                BankReceiptRequest receiptRequest = BankReceiptRequest.builder()
                        .accNo(accNo)
                        .transDate(transDate)
                        .build();
                IBankReceipt iBankReceipt = new SubmitBankReceiptBatchNoApiImpl();
                try {
                    BankReceiptResponseEB receiptResponseEB = iBankReceipt.doBiz(receiptRequest);
                    batchNo = (String) receiptResponseEB.getData();//这里是批次号，下面的参数叫cltRefNo
                    // The cached value expires after 3 * 60 * 60 = 10800 units. Because
                    // putIfAbsent is used, an entry that is already present is left unchanged.
                    CosmicCache.putIfAbsentWithExpire(key,batchNo,3  * 60 * 60 );   // 默认缓存 3 小时
                } catch (Exception e) {
                    logger.error("兴业银行提交回单批次号异常：", e.getMessage());
                    String message = e.getMessage();
                    String pattern="已存在任务,批次号为:";
                    // The cached key is dropped unless the message reports an existing task with
                    // its batch number. A null message also drops it. The exception is rethrown in
                    // every case.
                    if (message == null || !message.contains(pattern)) {
                        CosmicCache.remove(key);
                    }
                    throw new ReceiptException(e);
                }
            }
            // Starts at page 1. The returned list already holds every page, in page order.
            List<String> fileInfos = sendAsynReceiptReq(batchNo, 1,accNo,transDate);
            for (String fileInfo :fileInfos) {
                // Each entry has the form "fileId@@@@@fileName", so index 0 is the id and index 1
                // is the name.
                String[] s = fileInfo.split("@@@@@");
                DownloadListDetail detail = new DownloadListDetail();
                String fileId = s[0];
                String fileName = s[1];
                // The bank's file id is stored as the link for later download.
                detail.setFileLink(fileId);
                detail.setFileName(fileName);
                result.add(detail);
            }
        } catch (Exception e) {
            logger.error("获取回单下载列表发生异常.", e.getMessage());
            String msg="获取回单下载列表发生异常："+e.getMessage();
            throw new ReceiptException(msg, e);
        }
        // A call that succeeds but finds no files is treated as an error, not as an empty success.
        if(result.size()==0){
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }


    /**
     * Requests one page of file names for the batch and recurses while the bank reports more
     * pages. Each page's entries come before those of later pages.
     */
    private List<String> sendAsynReceiptReq(String batchNo,int page,String accNo,LocalDate transDate){
        List<String> result = new ArrayList<>(16);
        IBankReceipt getBankReceiptNameApi = new GetBankReceiptNameApiImpl();
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(8);
        paramMap.put("cltRefNo",batchNo);
        paramMap.put("page",page);
        BankReceiptRequest receiptRequest = BankReceiptRequest.builder()
                .accNo(accNo)
                .transDate(transDate)
                .paramsMap(paramMap)
                .build();
        BankReceiptResponseEB receiptResponseEB = getBankReceiptNameApi.doBiz(receiptRequest);
        String response = (String) receiptResponseEB.getData();

        // The status is read from root, then SECURITIES_MSGSRSV1, then ASYNRECEIPTINFOTRNRS, then
        // STATUS/CODE. The file entries sit under RSBODY of the same ASYNRECEIPTINFOTRNRS element.
        Element fox = parseRoot(response);
        Element sec = JDomExtUtils.getChildElement(fox, "SECURITIES_MSGSRSV1");
        Element asy = JDomExtUtils.getChildElement(sec, "ASYNRECEIPTINFOTRNRS");
        Element sta = JDomExtUtils.getChildElement(asy, "STATUS");
        String code = JDomExtUtils.getChildElement(sta, "CODE").getTextTrim();
        // Only code "0" is a success. Any other code raises an exception carrying the bank's
        // message.
        if("0".equals(code)){
            Element rsb= JDomExtUtils.getChildElement(asy, "RSBODY");
            List<Element> contents = rsb.getChildren("CONTENT");
            for (Element content : contents) {
                Element fileName = JDomExtUtils.getChildElement(content, "FILE_NAME");
                Element fileId = JDomExtUtils.getChildElement(content, "FILE_ID");
                String fileInfo=fileId.getTextTrim()+"@@@@@"+fileName.getTextTrim();
                result.add(fileInfo);
            }
            // If page 1 has MORE="Y" and page 2 has MORE="N", the result holds page 1's files
            // followed by page 2's, and the calls stop there.
            String more =rsb.getAttribute("MORE").getValue();//是否还有下一页
            if("Y".equals(more)){
                result.addAll(sendAsynReceiptReq(batchNo,page+1,accNo,transDate));
            }
        }else{
            Element mes = JDomExtUtils.getChildElement(sta, "MESSAGE");
            // A message with this prefix means the batch is still being prepared. It raises a
            // short exception that doBiz then wraps.
            if(mes.getText().startsWith("该标识对应的任务指令还在处理中")){//银行仍在处理该批次
                throw new ReceiptException("银行处理中");
            }
            throw new ReceiptException("调用ASYNRECEIPTINFOTRNRQ接口获取到银行错误报文，银行返回码["+code+"]:"+mes.getText());
        }
        return result;
    }

    private Element parseRoot(String response) {
        // The response text is parsed as GBK-encoded XML.
        Document doc = JDomUtils.string2Document(response, "GBK");
        Element foxBank = doc.getRootElement();
        return foxBank;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CIB_DC_RECEIPT_FETCH";
    }

    @Override
    public String getBizDesc() {
        return "获取兴业银行回单文件列表";
    }
    @Override
    public boolean isBreak() {
        return true;
    }
}
