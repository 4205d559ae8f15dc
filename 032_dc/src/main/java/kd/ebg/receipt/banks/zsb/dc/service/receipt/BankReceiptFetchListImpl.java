/*
 * Fetches the receipt file names for one account and day from the ZSB front machine. doBiz reads
 * the login's ZsbDcCommConfig, pack builds the length-prefixed query, ZsbBankReceiptRequestImpl
 * sends it and returns the reply body, and parse checks RetCode and collects the file names. Each
 * name becomes a DownloadListDetail whose link and name are equal. A blank reply, a failed RetCode
 * or an empty list each end in ReceiptException.
 */
package kd.ebg.receipt.banks.zsb.dc.service.receipt;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.zsb.dc.service.receipt.api.ZsbBankReceiptRequestImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.Sequence;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.framework.utils.StringLength;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

import org.jdom.Element;

/**
 * 获取回单文件列表：向浙商银行前置机（tcp，前置机字符集）发送回单文件查询，前置机把回单文件放到代理程序/SFTP目录并返回文件名。
 * <p>
 * 请求与应答均为12位报文长度（其后报文的字节数，左补0）加XML报文：
 * 请求 &lt;Root&gt;&lt;Head&gt;&lt;TransCode&gt;ReceiptFileQuery&lt;/TransCode&gt;&lt;CorpNo/&gt;&lt;SerialNo/&gt;&lt;TransTime/&gt;&lt;/Head&gt;
 * &lt;Body&gt;&lt;AccNo/&gt;&lt;TransDate&gt;yyyyMMdd&lt;/TransDate&gt;&lt;/Body&gt;&lt;/Root&gt;，
 * 应答 &lt;Root&gt;&lt;Head&gt;&lt;RetCode/&gt;&lt;RetMsg/&gt;&lt;/Head&gt;&lt;Body&gt;&lt;FileList&gt;&lt;FileName/&gt;…&lt;/FileList&gt;&lt;/Body&gt;&lt;/Root&gt;，
 * RetCode 0000 为成功。应答的12位长度由ZsbBankReceiptRequestImpl去掉。
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    private static final String TRANS_CODE = "ReceiptFileQuery";

    private static final String SUCCESS = "0000";

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // Accepts only requests whose task status is PROCESSING; a null request or null status is
        // rejected before the status is compared.
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        return status == TaskStatus.PROCESSING.getId();
    }

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptHandleRequest request) {
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // The config is built for the bank login of the current EBContext, so a context must be
        // set before doBiz runs; the direct test sets one for that reason.
        ZsbDcCommConfig config = EBConfigBuilder.getInstance().buildConfig(ZsbDcCommConfig.class, bankLoginId);

        String requestStr = pack(config.getCorpNo(), accNo, LocalDateUtil.formatDate(transDate));
        IBankReceipt receiptRequest = new ZsbBankReceiptRequestImpl();
        BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder().requestStr(requestStr).accNo(accNo).transDate(transDate).build();
        // The reply body comes back as the response data, already without its 12-character length,
        // and is read as a String.
        BankReceiptResponseEB response = (BankReceiptResponseEB) receiptRequest.doBiz(bankReceiptRequest);

        List<DownloadListDetail> result = new ArrayList<>(16);
        for (String fileName : parse((String) response.getData())) {
            // 前置机代理方式按银行文件名下载、不改名，所以文件名与链接相同
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileLink(fileName);
            detail.setFileName(fileName);
            result.add(detail);
        }
        // An empty list counts as a failure, so an account-day without receipts fails its task
        // instead of finishing with nothing.
        if (result.isEmpty()) {
            throw new ReceiptException("本次任务获取的回单文件列表为空");
        }
        return BankReceiptResponseEB.success(result);
    }

    /**
     * 12位报文长度（GBK字节数，左补0）加回单文件查询报文
     */
    private String pack(String corpNo, String accNo, String transDate) {
        Element root = JDomUtils.createRoot("Root");
        Element head = JDomUtils.addChild(root, "Head");
        JDomUtils.addChild(head, "TransCode", TRANS_CODE);
        JDomUtils.addChild(head, "CorpNo", corpNo);
        JDomUtils.addChild(head, "SerialNo", Sequence.gen16Sequence());
        // TransTime is local time to the second, as yyyyMMddHHmmss.
        JDomUtils.addChild(head, "TransTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        Element body = JDomUtils.addChild(root, "Body");
        JDomUtils.addChild(body, "AccNo", accNo);
        JDomUtils.addChild(body, "TransDate", transDate);
        // The same context charset encodes the XML and counts its bytes, so the prefix matches
        // what is sent; counting characters instead would undercount multibyte text.
        String charset = EBContext.getContext().getCharsetName();
        String xml = JDomUtils.root2String(root, charset);
        int length = StringLength.getLength4DataWithEncoding(xml, charset);
        // Left-pads the byte count with zeros to 12 places: a 250-byte message gets 000000000250
        // in front.
        return StringLength.fixed(String.valueOf(length), "0", 12, false) + xml;
    }

    /**
     * 应答报文（已去掉12位长度）中的回单文件名
     */
    private List<String> parse(String responseStr) {
        // A blank reply is refused before parsing, so it gets its own message rather than an XML
        // error.
        if (responseStr == null || responseStr.trim().isEmpty()) {
            throw new ReceiptException("浙商银行回单文件查询返回报文为空");
        }
        Element root = JDomUtils.string2Root(responseStr, EBContext.getContext().getCharsetName());
        Element head = JDomUtils.getUnNullChildElement(root, "Head");
        String retCode = JDomUtils.getUnNullChildText(head, "RetCode");
        // Any RetCode other than 0000 raises ReceiptException carrying the code and RetMsg, so the
        // task fails with the bank's reason.
        if (!SUCCESS.equals(retCode)) {
            throw new ReceiptException("浙商银行回单文件查询失败，返回码：" + retCode + "，返回信息：" + head.getChildText("RetMsg"));
        }
        Element fileList = JDomUtils.getUnNullChildElement(JDomUtils.getUnNullChildElement(root, "Body"), "FileList");
        List<String> names = new ArrayList<>(16);
        // getChildren returns a raw list in this JDOM, hence the cast; FileName entries that are
        // blank after trimming are dropped, so a list of only blanks ends up empty and doBiz
        // fails.
        for (Object child : fileList.getChildren("FileName")) {
            String name = ((Element) child).getTextTrim();
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        logger.info("浙商银行回单文件查询-{}-返回文件：{}", retCode, names);
        return names;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "ZSB_DC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return "获取浙商银行直连版回单文件列表";
    }
}
