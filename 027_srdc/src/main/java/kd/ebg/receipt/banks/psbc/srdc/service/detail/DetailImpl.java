/*
 * Fetches account transaction details for a date range through the bank's 1026 interface, one page
 * at a time. processDetail resets the paging state and calls the inherited doBiz until the
 * last-page flag is set, collecting each page's details. The current page and that flag are shared
 * state: pack sends the current page as PageNo, and parse either moves to the bank's NextPage or
 * sets the flag. exchangeProtocol selects the transport in configFactory, and it also decides
 * whether pack wraps the XML and whether recv strips a prefix.
 */
package kd.ebg.receipt.banks.psbc.srdc.service.detail;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.ebg.receipt.banks.psbc.srdc.service.util.DomHelper;
import kd.ebg.receipt.banks.psbc.srdc.service.util.Packer;
import kd.ebg.receipt.banks.psbc.srdc.service.util.Parser;
import kd.ebg.receipt.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.receipt.business.detail.atomic.IDetail;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.core.utils.StringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.exception.EBServiceException;
import kd.ebg.receipt.common.framework.bank.info.BankResponse;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.model.DetailInfo;

import org.jdom.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail {
  private static EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);

  /**
   * 查询交易明细，逐页请求直到末页，返回汇总后的全部明细。
   */
  @Override
  public EBBankDetailResponse detail(BankDetailRequest request) {
    List<DetailInfo> detailInfos = processDetail(request);
    return new EBBankDetailResponse(detailInfos);
  }

  private List<DetailInfo> processDetail(BankDetailRequest request) {
    List<DetailInfo> detailInfos = new ArrayList<>(1);
    // Pages count from zero, and both values are reset so that a flag left set by an earlier call
    // on this instance cannot skip the loop.
    setCurrentPage("0");
    setLastPage(false);
    // The loop ends only when parse sets the last-page flag; an exception from any page ends the
    // query, and the details gathered so far are discarded.
    while (!isLastPage()) {
      EBBankDetailResponse response = doBiz(request);
      // A null response or null detail list adds nothing to the result.
      if (Objects.nonNull(response) && Objects.nonNull(response.getDetails())) {
        detailInfos.addAll(response.getDetails());
      }
    }
    return detailInfos;
  }

  /**
   * 打包明细查询请求报文
   */
  @Override
  public String pack(BankDetailRequest request) {
    /* 报文头开始 */
    Element root = Packer.createReqRootElement("1026");
    // 交易参数
    Element Param = JDomUtils.addChild(root, "Param");
    // 交易账号
    JDomUtils.addChild(Param, "Query_Account", request.getAcnt().getAccNo());
    // 起始时间
    JDomUtils.addChild(Param, "Begin_Date", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
    // 结束时间
    JDomUtils.addChild(Param, "End_Date", request.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
    // 页码, 从零开始
    JDomUtils.addChild(Param, "PageNo", this.getCurrentPage());
    // 每页记录数
    JDomUtils.addChild(Param, "PageNum", "30");
    // 查询标识
    JDomUtils.addChild(Param, "Return_Flag", "0");
    // 保留字段
    JDomUtils.addChild(Param, "Reserved1", "");
    // 保留字段
    JDomUtils.addChild(Param, "Reserved2", "");
    // 保留字段
    JDomUtils.addChild(Param, "Reserved3", "");
    // 保留字段
    JDomUtils.addChild(Param, "Reserved4", "");
    /* 组装公共参数 */
    // 设置通讯包体编码
    String encoding = RequestContextUtils.getCharset();
    // The XML is written in the charset taken from the request context.
    String xmlStr = JDomUtils.root2String(root, encoding);
    String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
    // Over http the bare XML is sent; any other protocol gets the wrapper built by
    // Packer.createCommonMsg.
    if ("http".equals(protocol)) {
      log.info("邮储银行新版本-1026接口请求报文-{}-{}：{}", new Object[] { request.getAcnt().getAccNo(), request.getStartDate(), xmlStr });
      return xmlStr;
    } 
    String requestStr = Packer.createCommonMsg(xmlStr);
    log.info("邮储银行新版本-1026接口请求报文-{}-{}：{}", new Object[] { request.getAcnt().getAccNo(), request.getStartDate(), requestStr });
    return requestStr;
  }

  @Override
  public String recv(InputStream inputStream) {
    return parseRecvMsg(super.recv(inputStream));
  }

  /**
   * For non-http traffic the first 10 characters are dropped before the XML is parsed, so a
   * non-empty reply shorter than 10 characters throws StringIndexOutOfBoundsException. A null or
   * empty input gives "".
   */
  public static String parseRecvMsg(String input) {
    if (!StringUtils.isEmpty(input)) {
      String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
      if ("http".equals(protocol)) {
        return input;
      }
      return input.substring(10);

    }
    return "";
  }

  /**
   * 解析并封装返回数据
   */
  @Override
  public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
    log.info("邮储银行新版本-1026接口响应报文-{}-{}：{}", new Object[] { request.getAcnt().getAccNo(), request.getStartDate(), responseStr });
    EBBankDetailResponse detailResponse = new EBBankDetailResponse();
    Element root = null;
    try {
      // A reply that is not well-formed XML becomes a service exception and aborts the whole
      // paging loop.
      root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
    } catch (Exception e) {
      log.error("邮储银行新版本-1026接口响应报文解析异常：", e);
      log.info("邮储银行新版本-1026接口响应报文解析异常：", e.getMessage());
      throw EBExceiptionUtil.serviceException("邮储银行新版本-1026接口响应报文解析异常：" + e.getMessage(), e);
    } 
    log.info("邮储银行新版本-1026接口响应报文解析成功-{}-{}", new Object[] { request.getAcnt().getAccNo(), request.getStartDate() });
    BankResponse bankResponse = Parser.checkResponse(root, "定日期交指易明细查询");
    // Response code 012717 ends paging with no details for this page and clears the page number.
    if ("012717".equals(bankResponse.getResponseCode())) {
      setLastPage(true);
      detailResponse.setDetails(new ArrayList<>());
      this.setCurrentPage("");
      return detailResponse;
    } 
    // Any other code except 000000 throws, with the bank's code and message in the error text.
    if (!"000000".equals(bankResponse.getResponseCode()))
      throw EBExceiptionUtil.serviceException(
              "查询账户账号(" + request.getAcnt().getAccNo() + ")交易明细失败。"
                      + "银行返回未知的交易状态["
                      + EBGStringUtils.catWithSpace(new String[] { bankResponse.getResponseCode(), bankResponse.getResponseMessage() }) + "]，请咨询银行。");
    Element Param = DomHelper.getChildElementNotNull(root, "Param");
    // 页码, 从零开始 末页为-1
    String nextPage = Param.getChildText("NextPage");
    // An empty or "-1" NextPage marks the last page; otherwise, for example, "1" after page "0"
    // becomes the PageNo of the next request.
    if (EBGStringUtils.isEmpty(nextPage) || "-1".equals(nextPage)) {
      setLastPage(true);
    } else {
      this.setCurrentPage(nextPage);
    } 
    // 交易明细记录
    List<Element> RecordSet = Param.getChildren("RecordSet");
    // With no RecordSet elements, this page adds nothing, the page number is cleared and paging ends.
    if (RecordSet.size() == 0) {
      setLastPage(true);
      detailResponse.setDetails(new ArrayList<>());
      this.setCurrentPage("");
      return detailResponse;
    } 
    // Records on the last page are still mapped, because the flag only stops processDetail's loop
    // after this method returns.
    List<DetailInfo> totalList = new ArrayList<>(16);
    for (int i = 0; i < RecordSet.size(); i++) {
      Element record = RecordSet.get(i);
      // 账号
      String Cust_Acct = DomHelper.getChildTextNotNull(record, "Query_Account", "交易账号");
      String tempCust_Acct = Cust_Acct;
      // The bank may add 5 characters to the account number; for example, a 24-character returned
      // account against a 19-character request is cut to its first 19 characters before comparing.
      // Any other length difference is compared unchanged.
      if (Cust_Acct.length() != request.getAcnt().getAccNo().length() && request
              .getAcnt().getAccNo().length() + 5 == Cust_Acct.length())
        tempCust_Acct = Cust_Acct.substring(0, Cust_Acct.length() - 5); 
      // One record with a foreign account aborts the whole query instead of being skipped.
      if (!tempCust_Acct.equals(request.getAcnt().getAccNo())) {
        EBServiceException exception = EBExceiptionUtil.serviceException(
                "银行返回账号(" + Cust_Acct + ")和请求账号(" + request.getAcnt().getAccNo() + ")不符。");
        log.info("", exception);
        throw exception;
      }
      // 对方户名
      String Name = DomHelper.getChildTextNullAsBlank(record, "Name");

      // 对方账号
      String Account = DomHelper.getChildTextNotNull(record, "Account", "对方账号");
      // 对方开户行名称
      String Bank = DomHelper.getChildTextNullAsBlank(record, "Bank");
      // 交易流水号
      String Bank_Serial = DomHelper.getChildTextNotNull(record, "Bank_Serial", "银行流水号");
      // 交易日期
      String Trans_Date = DomHelper.getChildTextNotNull(record, "Trans_Date", "转账日期");
      // 交易时间
      String Trans_Time = DomHelper.getChildTextNotNull(record, "Trans_Time", "转账时间");
      // 保留字段2，用作摘要
      String reserved2 = DomHelper.getChildTextNullAsBlank(record, "Reserved2");
      // 发生金额
      String Amount = DomHelper.getChildTextNotNull(record, "Amount", "发生金额");
      DetailInfo detail = new DetailInfo();
      detail.setAccNo(request.getAcnt().getAccNo());
      detail.setAccName(request.getAcnt().getAccName());
      detail.setOppAccNo(Account);
      detail.setOppAccName(Name);
      detail.setOppBankName(Bank);
      try {
        // getChildTextNotNull may still return an empty string, so an empty date is rejected here.
        if (EBGStringUtils.isEmpty(Trans_Date)) {
          throw EBExceiptionUtil.serviceException("银行返回‘转账日期’为空,无法确定交易日期.");
        }
        // The date in yyyyMMdd and the time in HHmmss are joined and parsed together; a missing
        // time defaults to 000000, which is midnight.
        if (!EBGStringUtils.isEmpty(Trans_Time)) {
          detail.setTransDate(LocalDate.parse(Trans_Date, DateTimeFormatter.ofPattern("yyyyMMdd")));
          detail.setTransTime(
                  LocalDateTime.parse(Trans_Date + Trans_Time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        } else {
          detail.setTransDate(LocalDate.parse(Trans_Date, DateTimeFormatter.ofPattern("yyyyMMdd")));
          detail.setTransTime(LocalDateTime.parse(Trans_Date + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        } 
      } catch (Exception e) {
        // Parse failures, including the empty-date error above, are rethrown with a common
        // "交易时间转换异常" prefix.
        throw EBExceiptionUtil.serviceException("交易时间转换异常:" + e.getMessage(), e);
      } 
      detail.setReceiptNo(Bank_Serial);
      detail.setExplanation(reserved2);
      // The bank serial serves as both the receipt number and the unique key of the detail.
      detail.setUniqueSeq(Bank_Serial);
      totalList.add(detail);
    }
    detailResponse.setDetails(totalList);
    return detailResponse;
  }

  @Override
  public String getDeveloper() {
    // 开发者以自己名字或表示开发者身份的简称命名,可用中文说明
    return "";
  }

  @Override
  public String getBizCode() {
    // 邮储-1026-指定日期交易明细查询
    return "1026";
  }

  @Override
  public String getBizDesc() {
    // 邮储-1026-指定日期交易明细查询
    return "指定日期交易明细查询";
  }

  @Override
  public void configFactory(ConnectionFactory factory) {
    // The base configuration runs first, so the headers set below replace any of its defaults.
    super.configFactory(factory);
    String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
    // Over http the URI comes from the exchangeUri login field and the body is declared as GBK
    // XML; other protocols only set a text/xml header.
    if ("http".equals(protocol)) {
      String requesturl = RequestContextUtils.getBankParameterValue("exchangeUri");
      factory.setUri(requesturl);
      log.info("邮储银行新版本-1026接口-URI:{}", requesturl);
      factory.setHttpHeader("content-type", "application/xml;charset=GBK");
    } else {
      factory.setHttpHeader("Content-Type", "text/xml");
    }
  }
}
