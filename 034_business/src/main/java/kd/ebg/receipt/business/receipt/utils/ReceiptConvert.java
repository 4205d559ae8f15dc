/*
 * Converts between the inbound receipt query and response objects and the bank-side request and
 * response models. The request path checks the date range and looks up the bank account by account
 * number and the context's customer ID. It then fills a BankHeader from that account plus the
 * query header. The response path copies the transfer settings and any exception, then maps each
 * ReceiptInfo to a ReceiptDetail through the third overload. Java picks among the three convert
 * methods by argument type.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.google.common.base.Preconditions;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequest;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptRequestBody;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponse;
import kd.ebg.receipt.common.entity.biz.receipt.QueryReceiptResponseBody;
import kd.ebg.receipt.common.entity.biz.receipt.ReceiptDetail;
import kd.ebg.receipt.common.framework.bank.info.BankHeader;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.services.BankAcntService;
import kd.ebg.receipt.common.framework.utils.CurrencyUtils;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.utils.StrUtil;

import org.springframework.beans.BeanUtils;

public class ReceiptConvert {

    public static ReceiptRequest convert(QueryReceiptRequest queryReceiptRequest) {
        final QueryReceiptRequestBody body = queryReceiptRequest.getBody();
        String accNo = queryReceiptRequest.getHeader().getAccNo();
        String startDate = body.getStartDate();
        String endDate = body.getEndDate();

        // Both dates must be non-blank before the account lookup runs. checkArgument otherwise
        // throws IllegalArgumentException carrying the given message.
        Preconditions.checkArgument(StrUtil.isNotBlank(startDate), "查询开始日期不能为空");
        Preconditions.checkArgument(StrUtil.isNotBlank(endDate), "查询结束日期不能为空");

        ReceiptRequest receiptRequest = new ReceiptRequest();
        BankHeader header = new BankHeader();
        receiptRequest.setHeader(header);
        //set bizHeader
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        //1、设置银行账户信息
        header.setAcnt(mainAcnt);
        //2、设置银行登录ID
        header.setBankLoginID(mainAcnt.getBankLoginId());
        //3、设置银行版本ID
        header.setBankVersionID(mainAcnt.getBankVersionId());
        //4、设置企业ID
        header.setCustomerID(queryReceiptRequest.getHeader().getCustomId());
        //5、设置业务流水号
        header.setBizSeqID(queryReceiptRequest.getHeader().getLogBizSeqID());
        //6、设置业务类型
        header.setBizType(queryReceiptRequest.getHeader().getBizType());
        //7、设置子业务类型
        header.setSubBizType(queryReceiptRequest.getHeader().getSubBizType());
        //8、设置客户端名称
        header.setClientName(queryReceiptRequest.getHeader().getClientName());
        //9、设置客户端版本号
        header.setClientVersion(queryReceiptRequest.getHeader().getClientVersion());
        // 获取币别
        String currency = mainAcnt.getCurrency();
        // The account's stored currency is translated into the bank's own currency code for the
        // header, rather than passed through as stored.
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        //10、设置银行币别
        header.setBankCurrency(bankCurrency);
        //11、设置扩展参数
        header.setExtData(queryReceiptRequest.getHeader().getExtData());

        // 设置查询日期
        receiptRequest.setStartDate(LocalDate.parse(startDate, DateTimeFormatter.BASIC_ISO_DATE));
        // Dates must be eight-digit yyyyMMdd strings for BASIC_ISO_DATE, so a hyphenated value
        // throws DateTimeParseException. The two dates are not compared with each other here.
        receiptRequest.setEndDate(LocalDate.parse(endDate, DateTimeFormatter.BASIC_ISO_DATE));
        // 设置账号
        receiptRequest.setAccNo(mainAcnt.getAccNo());
        // The returned request carries the account number read back from the looked-up account,
        // not the raw value from the query header.
        return receiptRequest;
    }

    /**
     * Builds the outgoing response field by field. The exception is copied only when the bank
     * response has one, so otherwise the response keeps its default.
     */
    public static QueryReceiptResponse convert(ReceiptResponseEB receiptResponse) {
        final QueryReceiptResponse response = new QueryReceiptResponse();
        final QueryReceiptResponseBody body = new QueryReceiptResponseBody();
        response.setBody(body);
        //1、设置响应报文体里完成标志
        body.setCompleteFlag(receiptResponse.getCompleteFlag());
        body.setFileFlag(receiptResponse.getFileFlag());
        body.setHost(receiptResponse.getHost());
        body.setUserName(receiptResponse.getUserName());
        body.setPort(receiptResponse.getPort());
        body.setProxy(receiptResponse.getProxy());
        body.setFileServerUrl(receiptResponse.getFileServerUrl());
        body.setTcpUrl(receiptResponse.getTcpUrl());
        if(receiptResponse.getEbException() != null){
            response.setException(receiptResponse.getEbException());
        }
        List<ReceiptInfo> receiptInfos = receiptResponse.getReceiptInfos();
        // Details is set to a non-null list in every case: it is empty when the bank returned null
        // or no receipt infos, and otherwise holds one detail per info, in order.
        List<ReceiptDetail> details = new ArrayList<>(16);
        if(Objects.nonNull(receiptInfos) && receiptInfos.size() > 0){
            for (ReceiptInfo receiptInfo : receiptInfos) {
                details.add(ReceiptConvert.convert(receiptInfo));
            }
        }
        body.setDetails(details);
        return response;
    }

    /**
     * BeanUtils.copyProperties copies each readable property of the info to the detail's writable
     * property of the same name and assignable type. Properties with no match keep the detail's
     * defaults, so renaming a field on only one side silently drops that value.
     */
    public static ReceiptDetail convert(ReceiptInfo receiptInfo) {
        ReceiptDetail receiptDetail = new ReceiptDetail();
        BeanUtils.copyProperties(receiptInfo,receiptDetail);
        return receiptDetail;
    }
}
