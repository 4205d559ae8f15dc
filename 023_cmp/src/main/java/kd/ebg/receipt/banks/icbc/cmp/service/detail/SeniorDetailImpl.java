/*
 * Fetches ICBC account transaction details with the QHISD request, one page per round trip, and
 * turns each XML reply into DetailInfo records. hisDetail calls the inherited doBiz in a loop and
 * copies the page number and next-page tag from each response back into the same request object,
 * so the caller's request is changed in place. pack writes the account, date range, currency and
 * the current NextTag into the request XML. parse checks the reply header and account, maps every
 * rd element to a DetailInfo, and returns the NextTag that decides whether hisDetail asks for
 * another page.
 */
package kd.ebg.receipt.banks.icbc.cmp.service.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.icbc.cmp.service.receipt.ICBC_CMP_Packer;
import kd.ebg.receipt.banks.icbc.cmp.service.receipt.ICBC_CMP_Parser;
import kd.ebg.receipt.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.receipt.business.detail.atomic.IDetail;
import kd.ebg.receipt.business.detail.atomic.IHisDetail;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.business.detail.utils.DetailSysFiled;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.bank.info.BankResponse;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.match.MatchRule;
import kd.ebg.receipt.common.framework.utils.CurrencyUtils;
import kd.ebg.receipt.common.framework.utils.ParserUtils;
import kd.ebg.receipt.common.model.BankAcnt;
import kd.ebg.receipt.common.model.DetailInfo;
import kd.ebg.receipt.common.utils.StrUtil;

import org.jdom.Element;

/**
 * Current-day and historical queries both go through the same QHISD paging path.
 */
public class SeniorDetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SeniorDetailImpl.class);


    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Adds a form-urlencoded content type on top of whatever the parent factory configuration
        // sets.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Gathers every page into one response. The first call uses whatever page number and next-page
     * tag the caller put on the request.
     */
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        //工行的分页接口，如果第一页返回为空，则不会返回nextTag，即，没有下一页
        EBBankDetailResponse response = new EBBankDetailResponse();//用来接收所有的结果
        EBBankDetailResponse tempResponse = doBiz(request);
        response.setDetails(tempResponse.getDetails());
        // An empty page ends the loop even when it is not flagged as last. A code-B0116 or
        // code-310211 reply from parse always yields an empty list, so it also stops here.
        // Example: page 1 returns 50 rows with NextTag "X", so the request gets pageNum + 1 and
        // tag "X" before the next call.
        while (!tempResponse.isLastPage() && tempResponse.getDetails().size() > 0) {

            request.setPageNum(tempResponse.getPageNum());
            request.setNextPageTag(tempResponse.getNextPageTag());
            tempResponse = doBiz(request);
            response.getDetails().addAll(tempResponse.getDetails());
        }
        return response;
    }

    /**
     * Same-day detail uses the historical paging logic unchanged.
     */
    public EBBankDetailResponse detail(BankDetailRequest request) {
        return hisDetail(request);
    }

    @Override
    public boolean match(BankDetailRequest request) {
        return super.match(request);
    }


    /**
     * Builds the QHISD request body. Its NextTag comes from the request, and hisDetail updates
     * that tag between pages.
     */
    public String pack(BankDetailRequest request) {

        // 1. 根节点
        Element root = ICBC_CMP_Packer.createICBCCMPRoot("QHISD");

        // 2. EB节点
        Element eb = root.getChild("eb");
        Element in = JDomUtils.addChild(eb, "in");

        // 参数
        JDomUtils.addChild(in, "AccNo", request.getHeader().getAcnt().getAccNo());

        // BASIC_ISO_DATE writes eight digits with no separators, the same form parse later expects
        // in the Date field.
        JDomUtils.addChild(in, "BeginDate", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(in, "EndDate", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        // The amount bounds are fixed literals, not taken from the request.
        JDomUtils.addChild(in, "MinAmt", "1");
        JDomUtils.addChild(in, "MaxAmt", "999999999999999");
        JDomUtils.addChild(in, "BankType", "");
        // 逐页标志
        JDomUtils.addChild(in, "NextTag", request.getNextPageTag());

        JDomUtils.addChild(in, "CurrType", request.getHeader().getBankCurrency());//银行币别编号

        JDomUtils.addChild(in, "DueBillNo", "");
        JDomUtils.addChild(in, "AcctSeq", "");
        JDomUtils.addChild(in, "ComplementFlag", "");//其他标志说明

        // 3. 返回报文
        String encoding = EBContext.getContext().getCharsetName();
        String msg = JDomUtils.root2String(root, encoding);
        // The transaction code passed to the header matches both the root name and getBizCode.
        return ICBC_CMP_Packer.createMessageWithHead(msg, "QHISD", "0.0.1.0");//会生成报文头
    }


    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {

        // The reply is decoded before it is parsed as XML with the context charset.
        String rspStrDecoded = ICBC_CMP_Parser.decodeRsp(responseStr, true);

        List<DetailInfo> detailList = new ArrayList<>(16);
        BankAcnt acnt = request.getHeader().getAcnt();

        String encoding = EBContext.getContext().getCharsetName();
        Element root = JDomUtils.string2Root(rspStrDecoded, encoding);
        Element eb = root.getChild("eb");
        Element out = eb.getChild("out");
        Element pub = eb.getChild("pub");
        pub.getChildText("fSeqno");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // Any code other than "0" is a failure, except B0116 and 310211, which return an empty
        // list that also makes hisDetail stop.
        if (!"0".equals(headRsp.getResponseCode())) {
            if("B0116".equals(headRsp.getResponseCode()) || "310211".equals(headRsp.getResponseCode())){
                //B0116查询成功,没有找到符合条件的记录
                //310211数据不存在；
                return new EBBankDetailResponse(detailList);
            }else {
                String errMsg = "当日明细查询失败 :" + StrUtil.join(" ", headRsp.getResponseCode(), headRsp.getResponseMessage());
                throw EBExceiptionUtil.serviceException(errMsg);
            }
        }

        String accNo = out.getChildTextTrim("AccNo");
        String currency = out.getChildTextTrim("CurrType");
        logger.info("币别1{}", currency);
        // The raw CurrType is logged before and after CurrencyUtils converts it, and the converted
        // value is set on every row.
        currency = CurrencyUtils.convert2Bank(currency);
        logger.info("币别2{}", currency);

        // A reply for a different account fails the whole page rather than being filtered.
        if (!accNo.equals(acnt.getAccNo())) {
            String errMsg = "工行错误的响应:请求的账号是" + acnt.getAccNo() + ";返回的账号却是" + accNo;
            throw EBExceiptionUtil.serviceException(errMsg);
        }

        List list = out.getChildren("rd");
        for (int i = 0; i < list.size(); i++) {
            DetailInfo detail = new DetailInfo();
            Element rd = (Element) list.get(i);
            detail.setCurrency(currency);

            String drcrf = rd.getChildTextTrim("Drcrf");
            // 借或贷(1为借，2为贷)

            String debitAmountStr = JDomUtils.getChildText(rd, "DebitAmount");
            String creditAmountStr = JDomUtils.getChildText(rd, "CreditAmount");

            String balanceStr = JDomUtils.getChildText(rd, "Balance");

            // A row fails only when both amounts are empty; one present amount is enough.
            if (StrUtil.isEmpty(debitAmountStr) && StrUtil.isEmpty(creditAmountStr)) {
                throw EBExceiptionUtil.serviceException("工行返回的交易金额为空,debitAmount=" + debitAmountStr + ",creditAmount=" + creditAmountStr);
            }


            // Any of these three may come back null, and the checks below handle that.
            BigDecimal debitAmount = ParserUtils.convertCentStr2Yuan(debitAmountStr);
            BigDecimal creditAmount = ParserUtils.convertCentStr2Yuan(creditAmountStr);
            BigDecimal balance = ParserUtils.convertCentStr2Yuan(balanceStr);

            // Drcrf 1 is a debit and 2 is a credit. The opposite side falls back to ZERO when
            // absent, and any other flag throws, so one bad row fails the whole page.
            if ("1".equals(drcrf)) {// 借：支出
                detail.setDebitAmount(debitAmount);
                if (null != creditAmount) {
                    detail.setCreditAmount(creditAmount);
                } else {
                    detail.setCreditAmount(ParserUtils.ZERO);
                }
            } else if ("2".equals(drcrf)) {// 贷：收入
                detail.setCreditAmount(creditAmount);
                if (null != debitAmount) {
                    detail.setDebitAmount(debitAmount);
                } else {
                    detail.setDebitAmount(ParserUtils.ZERO);
                }
            } else {
                throw EBExceiptionUtil.serviceException("工行返回了未知的借贷标志" + "Drcrf" + "=" + drcrf);
            }

            // 余额
            if (null != balance) {
                // When Balance is absent, the balance is left unset rather than zeroed.
                detail.setBalance(balance);
            }

            String oppAccNo = rd.getChildTextTrim("RecipAccNo");
            String oppAccName = rd.getChildTextTrim("RecipName");
            String oppBankName = rd.getChildTextTrim("RecipBkName1");
            detail.setOppAccNo(oppAccNo);
            detail.setOppAccName(oppAccName);

            // RecipBkName is used only when RecipBkName1 is empty.
            if (StrUtil.isEmpty(oppBankName)) {
                oppBankName = rd.getChildTextTrim("RecipBkName");
            }
            detail.setOppBankName(oppBankName);


            String summary = rd.getChildTextTrim("Summary");
            String postScript = rd.getChildTextTrim("PostScript");
            String ref = rd.getChildTextTrim("Ref");

            String busCode = rd.getChildTextTrim("BusCode");

            // The payment ID is taken from the first source that matches: a Ref starting with KD_,
            // then a PostScript containing KD_, then a BusCode containing KD_. For example, Ref
            // "KD_123" gives "123", and the later sources are ignored.
            if (ref != null && ref.startsWith("KD_")) {
                String batchNo = ref.substring("KD_".length());
                detail.setPayBankDetailSeqID(batchNo);
            } else if (postScript != null && postScript.indexOf("KD_") != -1) {
                // For PostScript the ID is the text after KD_, and only the text before it is kept
                // for the explanation. For example, "note KD_ABC" gives the ID "ABC" and the
                // explanation "note ".
                String batchNo = postScript.substring(postScript.indexOf("KD_") + "KD_".length());
                postScript = postScript.substring(0, postScript.indexOf("KD_"));
                detail.setPayBankDetailSeqID(batchNo);
            } else if (busCode != null && busCode.indexOf("KD_") != -1) {
                // For BusCode, the ID is the text after the first KD_, and BusCode itself is not
                // changed.
                String batchNo = busCode.substring(busCode.indexOf("KD_") + "KD_".length());
                detail.setPayBankDetailSeqID(batchNo);
            }

            // The flag is set on every row, whether or not an ID was found.
            detail.setKdFlag("KD");

            // A PostScript that was only "KD_ABC" is empty after the cut, so Summary becomes the
            // explanation instead.
            if (StrUtil.isEmpty(postScript)) {
                detail.setExplanation(summary);
            } else {
                detail.setExplanation(postScript);
            }
            String masterCardNo = rd.getChildText("MDCARDNO");// 管家卡卡号

            // The card number is appended to whichever explanation was chosen. For example,
            // "salary" with card "123" gives "salary-管家卡卡号：123".
            if (!StrUtil.isEmpty(masterCardNo)) {
                StringBuilder sb = new StringBuilder();
                sb.append(detail.getExplanation()).append("-管家卡卡号：").append(masterCardNo);
                detail.setExplanation(sb.toString());
            }

            String useCn = rd.getChildTextTrim("UseCN");
            detail.setUseCN(useCn);

            String timeStamp = rd.getChildTextTrim("Time");
            String dateStr = rd.getChildTextTrim("Date");

            // An eight-character Time is treated as a clock time only and gets the Date prefixed
            // as yyyy-MM-dd-. A stamp longer than 19 characters is cut to 19, so both forms match
            // the yyyy-MM-dd-HH.mm.ss pattern below.
            if (timeStamp.length() == 8) {
                timeStamp = dateStr.substring(0, 4) + "-" + dateStr.substring(4, 6) + "-" + dateStr.substring(6, 8) + "-" + timeStamp;
            } else if (timeStamp.length() > 19) {
                timeStamp = timeStamp.substring(0, 19);
            }

            // 交易日期
            try {
                // Any failure to parse Date or Time is rethrown as a service exception and fails
                // the page.
                LocalDate date = LocalDate.parse(dateStr, DateTimeFormatter.BASIC_ISO_DATE);
                detail.setTransDate(date);

                LocalDateTime time = LocalDateTime.parse(timeStamp, DateTimeFormatter.ofPattern("yyyy-MM-dd-HH.mm.ss"));
                String _timeStr = time.toLocalTime().format(DateTimeFormatter.ofPattern("HHmmss"));
                LocalDateTime transTime = null;
                // If the summary does not mention 协定存款, or the stamp falls on the same day as
                // Date, a stamp on a later day gives Date at 23:59:59. Otherwise the result is
                // Date plus the stamp's clock time. For example, Date D with a stamp at 08:00:00
                // the next day gives D 23:59:59, and a stamp at 10:15:30 on D gives D 10:15:30.
                if (StrUtil.isEmpty(summary) || summary.indexOf("协定存款") == -1 || date.isEqual(time.toLocalDate())) {
                    if (date.isBefore(time.toLocalDate())) {
                        transTime = LocalDateTime.parse(dateStr + "235959", DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                    } else {
                        transTime = LocalDateTime.parse(dateStr + _timeStr, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                    }
                } else {
                    // 跨天的协定存款记录，交易时间取交易日期当天23:59:59
                    transTime = LocalDateTime.parse(dateStr + "235959", DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                }
                detail.setTransTime(transTime);
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(e);
            }

            //判断交易类型
            String busTypNo = rd.getChildTextTrim("BusTypNo");
            String tInfoNew = rd.getChildTextTrim("TInfoNew");
            // The raw TInfoNew text is stored on the detail before it is split.
            DetailSysFiled.set(detail, "TInfoNew", tInfoNew);
            String user = "";
            if (!StrUtil.isEmpty(tInfoNew)) {
                // The -1 limit keeps empty fields, so the third field stays at index 2 even when
                // earlier fields are blank. With fewer than three fields, user stays "".
                String[] tInfoFields = tInfoNew.split("\\|", -1);
                if (tInfoFields.length > 2) {
                    user = tInfoFields[2];
                }
            }
            String receiptInfo = rd.getChildTextTrim("ReceiptInfo");

            // These summaries override the type derived from BusTypNo, the user field and
            // ReceiptInfo.
            String transType = ICBC_CMP_DetailUtils.getTransType(busTypNo, user, receiptInfo);
            if ("资金上收".equals(summary) || "资金池成员归集".equals(summary)) {
                detail.setTransType("autotransup");
            } else if ("资金池成员支付".equals(summary)) {
                detail.setTransType("autotransdown");
            } else {
                detail.setTransType(transType);
            }


            if (StrUtil.isEmpty(timeStamp)) {
                timeStamp = "";
            }
            // The business reference is the normalized timestamp, so it may be the 19-character
            // form built above.
            detail.setBizRefNo(timeStamp);

            String VouhNo = rd.getChildText("VouhNo");
            detail.setVouhNo(VouhNo);

            String detailNo = JDomUtils.getChildText(rd, "OnlySequence");

            // 明细无唯一标识,生成唯一号
            // 账号+币种+日期+金额+借贷+明细账号顺序号
            String Amount = "e";
            String cdFlag = "e";
            StringBuilder stringBuffer = new StringBuilder();
            // The key is the account number, literal "e" segments, the Date text and OnlySequence.
            // For example, account "A", date "D" and sequence "7" give "A-e-D-e-e-7", so
            // uniqueness rests on OnlySequence.
            stringBuffer.append(accNo).append('-').append("e").append('-').append(dateStr).append('-').append(Amount).append('-').append(cdFlag).append('-').append(detailNo);
            // The same string serves as both the receipt number and the unique sequence.
            detail.setReceiptNo(stringBuffer.toString());
            detail.setUniqueSeq(stringBuffer.toString());

            // The whole rd element is kept as JSON by MatchRule.
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(rd);
            detail.setJson(jsonStr);
            detailList.add(detail);

        }

        // 5. 分页标志
        String nextTag = out.getChildTextTrim("NextTag");

        EBBankDetailResponse response = new EBBankDetailResponse(detailList);
        // An empty NextTag marks the last page. The page number and tag set here are copied into
        // the request by hisDetail for the next call.
        response.setLastPage(EBGStringUtils.isEmpty(nextTag));
        response.setPageNum(request.getPageNum() + 1);
        response.setNextPageTag(nextTag);

        return response;

    }

    public String getDeveloper() {
        return "ebg developer";
    }


    public String getBizCode() {
        return "QHISD";
    }


    public String getBizDesc() {
        return "2015年12月4日 11:01:44 启用新版的高级明细查询接口";
    }


}
