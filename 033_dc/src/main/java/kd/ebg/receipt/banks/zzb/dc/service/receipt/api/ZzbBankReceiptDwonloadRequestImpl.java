/*
 * Sends the request that downloads one receipt file. pack and parse only log and pass strings
 * through, and the success flag is judged by the caller. configFactory builds the download URI
 * from three running-parameter values, which the fetch-list handler replaces before each call: the
 * password, the bank file name and a freshly generated sequence number. Because these values live
 * in the shared context, not in the request, calling it before the handler stores them would build
 * the URI for the wrong file or with missing values.
 */
package kd.ebg.receipt.banks.zzb.dc.service.receipt.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.Map;

import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class ZzbBankReceiptDwonloadRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ZzbBankReceiptDwonloadRequestImpl.class);

    /**
     * Returns the request text unchanged; the file to download is chosen by the URI built in
     * configFactory.
     */
    @Override
    public String pack(BankReceiptRequest request){

        //从BankReceiptRequest中获取查询参数
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        String accNo= request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String requestStr=request.getRequestStr();
        logger.info("郑州银行请求银行接口-电子回单文件下载-银行版本：{}-前置机：{}-账号：{}-日期：{}-请求参数：{}",bankVersionId,bankLoginID,accNo,transDate,requestStr);

        return requestStr;
    }

    /**
     * Wraps the raw reply as a success whatever it contains; the caller's downloadParser decides
     * whether the download worked.
     */
    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {

        //从BankReceiptRequest中获取查询参数
        String bankVersionId = EBContext.getContext().getBankVersionID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        String accNo= request.getAccNo();
        LocalDate transDate = request.getTransDate();

        logger.info("郑州银行请求银行接口-电子回单文件下载-银行版本：{}-前置机：{}-账号：{}-日期：{}-响应参数：{}",bankVersionId,bankLoginID,accNo,transDate,responseStr);

        return BankReceiptResponseEB.success(responseStr);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "ZZB_BANK_RECEIPT_DOWNLOAD_REQUEST";
    }

    @Override
    public String getBizDesc() {
        return "郑州银行电子回单文件下载接口请求";
    }

    /**
     * 统一对uri信息进行组装,拼接用户密码、文件名和流水号.
     * @param factory
     */
    @Override
    public void configFactory(ConnectionFactory factory){
        // The base configuration is applied first, then the URI and header set below.
        super.configFactory(factory);

        //从全局变量中获取用户密码、文件名和流水号
        Map<String,String> runningParams=EBContext.getContext().getRunningParams();
        // These three keys are written by the fetch-list handler just before this request is sent.
        String filename=runningParams.get("fileName");
        String cipher=runningParams.get("userPassword");
        String ERPJnlNo=runningParams.get("ERPJNLNO");

        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("/eb2e/downloadFile.do?userPassword=");
        // Only the password is encoded with the request charset.
        stringBuilder.append(EBGStringUtils.urlEncode(cipher, RequestContextUtils.getCharset()));
        stringBuilder.append("&fileName=");
        // The file name is appended as the name query returned it.
        stringBuilder.append(filename);
        stringBuilder.append("&transCode=DigitalReceiptDownloadB2E");
        try {
            // URLEncoder turns "|" into "%7C", so the query ends with
            // "transCode=DigitalReceiptDownloadB2E%7C" followed directly by the sequence number.
            stringBuilder.append(URLEncoder.encode("|","UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch is not expected to
            // run.
            logger.error(e.getMessage());
        }
        // The 18-character sequence from Sequence.gen18Sequence ties this download to the journal
        // number that was generated for it.
        stringBuilder.append(ERPJnlNo);
        String uri=stringBuilder.toString();

        // The URI carries everything the bank needs to pick the file, and the content type matches
        // the XML bodies used by the other requests.
        factory.setUri(uri);
        factory.setHttpHeader("Content-Type","application/xml");

    }
}
