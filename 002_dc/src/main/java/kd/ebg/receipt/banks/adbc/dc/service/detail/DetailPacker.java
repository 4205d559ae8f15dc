/*
 * Builds one account-detail query request. createBody writes an XML document with the account
 * number, the start date as yyyy-MM-dd and the page number. packDetail then measures the body in
 * UTF-8 bytes with Packer.getLength and puts a header in front of it from
 * Packer.createHeadMessage, using the detail business code. The body is built first because the
 * header carries its length.
 */
package kd.ebg.receipt.banks.adbc.dc.service.detail;

import kd.ebg.receipt.banks.adbc.dc.constants.Constants;
import kd.ebg.receipt.banks.adbc.dc.service.Packer;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.model.BankAcnt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description
 * 明细报文组包
 */
public class DetailPacker {

    private static final Logger logger = LoggerFactory.getLogger(DetailPacker.class);

    public String packDetail(BankDetailRequest rqst, String pageTag) {
        logger.info("历史账户汇划交易请求时间-----开始---packHisDetail");
        // The request must carry an account; a null account fails on getAccNo.
        BankAcnt backAcnt = rqst.getAcnt();
        String body = createBody(rqst, backAcnt.getAccNo(), pageTag);
        String bodyLen = Packer.getLength(body);

        String header = Packer.createHeadMessage(Constants.BIZ_CODE_DETAIL, bodyLen);
        String reqMsg = header + body;
        return reqMsg;
    }

    private String createBody(BankDetailRequest rqst, String accountNo, String pageTag) {
        StringBuilder sbBody = new StringBuilder();
        // Only the start date is sent, so each request covers a single day.
        String requestTime = LocalDateUtil.formatDate(rqst.getStartDate(), "yyyy-MM-dd");
        logger.info("账户汇划交易明细请求时间-----开始---{}", requestTime);
        try {
            String encoding = "UTF-8";
            // The declared encoding is UTF-8, which matches the UTF-8 byte count Packer.getLength
            // puts in the header.
            sbBody.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\r\n");
            // The default namespace is the detail business code, the same value used as the header
            // message code.
            sbBody.append("<Document xmlns=\"").append(Constants.BIZ_CODE_DETAIL).append("\">\r\n");
            sbBody.append("<InqAccount>");
            sbBody.append("<Account>").append(accountNo).append("</Account>");
            sbBody.append("<Date>").append(requestTime).append("</Date>");
            // 送查询页码：不送时银行每次都返回第1页，超过50笔时DetailImpl重复取第1页（明细重复，第51笔起丢失）
            sbBody.append("<PageNum>").append(pageTag).append("</PageNum>");
            sbBody.append("</InqAccount>");
            sbBody.append("</Document>");
        } catch (Exception e) {
            // The error text includes both the request's page number and the page tag actually
            // being packed.
            throw EBExceiptionUtil.serviceException("构造字节流失败，封装账户汇划明细报文失败" + rqst.getPageNum() + "==" + pageTag + ":", e);
        }
        return sbBody.toString();
    }
}
