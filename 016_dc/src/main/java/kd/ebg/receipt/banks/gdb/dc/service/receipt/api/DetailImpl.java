/*
 * Queries an account's transactions over a date range under message code 0024 and turns the reply
 * into a list of DetailInfo. pack sends the account number, begin and end dates and queryType "0"
 * as GBK XML. parse reads retCode from commHead. Code "000" maps each record to a DetailInfo
 * holding only its reserve2 text. Codes 242 and 251 give an empty list, and any other code throws
 * a service exception.
 */
package kd.ebg.receipt.banks.gdb.dc.service.receipt.api;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.gdb.dc.service.receipt.Packer;
import kd.ebg.receipt.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.receipt.business.detail.atomic.IDetail;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.model.DetailInfo;

import org.jdom.Element;

/**
 * 查询历史交易
 *
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail {

    private static EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);

    @Override
    public String pack(BankDetailRequest request) {
        Element root = Packer.createRootNode();
        Element message = Packer.createMessageNode(root, "0024", Packer.getSeqNo());
        Element body = JDomUtils.addChild(message, "Body");

        JDomUtils.addChild(body, "account", request.getAcnt().getAccNo());
        // BASIC_ISO_DATE writes the date as eight digits, year then month then day, with no
        // separators.
        JDomUtils.addChild(body, "beginDate", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(body, "endDate", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(body, "queryType", "0");
        return JDomUtils.root2String(root, "GBK");
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        // The list starts empty and is returned as it is for the no-record codes, so callers get
        // an empty response rather than an error.
        List<DetailInfo> result = new ArrayList<>(1);
        Element root = JDomUtils.string2Root(responseStr, "GBK");
        Element message = JDomUtils.getUnNullChildElement(root, "Message");

        Element commHead = JDomUtils.getUnNullChildElement(message, "commHead");
        String retCode = JDomUtils.getUnNullChildTextTrim(commHead, "retCode");
        Element body = JDomUtils.getUnNullChildElement(message, "Body");

        log.info("retCode:" + retCode);
        if("000".equalsIgnoreCase(retCode)){

            Element records = JDomUtils.getUnNullChildElement(body, "records");
            if(records == null){
                throw EBExceiptionUtil.serviceException("银行没有返回记录");
            }

            // Only direct children named "record" are read, and each one adds exactly one
            // DetailInfo.
            List<Element> recordList = records.getChildren("record");
            if (recordList != null){
                if(!recordList.isEmpty()){
                    for(Element e : recordList){
                        DetailInfo detailInfo = new DetailInfo();

                        // reserve2 becomes the unique sequence. Other record fields are not
                        // copied, and a missing reserve2 leaves the sequence null.
                        String reserve2 = e.getChildTextTrim("reserve2");
                        detailInfo.setUniqueSeq(reserve2);

                        result.add(detailInfo);
                    }
                }
            }

        } else if ("242".equalsIgnoreCase(retCode) || "251".equalsIgnoreCase(retCode)){ // 242、251：无符合条件的交易记录
            // No exception is thrown here, so the method goes on to return the empty result.
            log.info("返回响应码{},无符合条件的交易记录", retCode);
        } else {
            // Every code other than 000, 242 and 251 is treated as a failure, and the code is
            // quoted in the message.
            throw EBExceiptionUtil.serviceException("本次查询返回了非正常的返回码:" + retCode);
        }

        return new EBBankDetailResponse(result);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "0024";
    }

    @Override
    public String getBizDesc() {
        return "指定日期交易明细查询";
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {

        // The base configuration is applied before the form-urlencoded Content-Type header is set.
        super.configFactory(connectionFactory);
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }
}
