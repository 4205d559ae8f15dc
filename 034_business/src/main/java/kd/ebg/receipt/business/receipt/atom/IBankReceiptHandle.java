/*
 * Interface for follow-up work on receipt files already downloaded from the bank, typed as a bank
 * service that takes BankReceiptHandleRequest and returns BankReceiptResponseEB. Its default
 * installReceiptJson turns a file name into a JSON string keyed by the default match-rule
 * parameter keys. It gets the values from the file parser registered for the current bank version.
 */
package kd.ebg.receipt.business.receipt.atom;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.constant.CosmicConstants;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.atomic.IBankServiceDesc;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.receipt.parse.FileParserRegister;
import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;
import kd.ebg.receipt.common.framework.utils.LocalDateUtil;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 对从银行下载完的回单文件进行后续处理的接口
 */
public interface IBankReceiptHandle extends IBankServiceDesc, IBankService<BankReceiptHandleRequest, BankReceiptResponseEB, BankReceiptHandleRequest> {

    /**
     * Returns false unless an implementation overrides it.
     */
    default boolean isBreak() {
        return false;
    }

    /**
     * 默认实现，根据回单文件解析出的账号、对方账号、交易日期、金额、借贷标识、回单号组装json串
     * @param fileName 回单文件名
     * @return 回单信息json串
     */
    default String installReceiptJson(String fileName) {
        String bankVersion = EBContext.getContext().getBankVersionID();
        // The parser registry is fetched from the Spring context on every call, and the file info
        // is picked by both the bank version in EBContext and the file name, so the same name can
        // parse differently for different banks.
        FileParserRegister fileParserRegister = SpringContextUtil.getBean(FileParserRegister.class);
        IFileInfo iFileInfo = fileParserRegister.getFileInfo(bankVersion, fileName);
        // The date is the only field converted, through LocalDateUtil; the other five are copied
        // as the parser's strings.
        String trandDateStr = LocalDateUtil.formatDate(iFileInfo.getDate());
        String accNo = iFileInfo.getAccNo();
        String amount = iFileInfo.getAmount();
        String cdFlag = iFileInfo.getCdFlag();
        String receiptNo = iFileInfo.getReceiptNo();
        String oppAccNo = iFileInfo.getOppAccNo();

        JSONObject jsonObject = new JSONObject();
        // Keys are taken by position from the constant array: 0 account, 1 counterparty account, 2
        // date, 3 amount, 4 debit-credit flag, 5 receipt number, so reordering that array changes
        // what each JSON key holds.
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[0], accNo);
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[1], oppAccNo);
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[2], trandDateStr);
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[3], amount);
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[4], cdFlag);
        jsonObject.put(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY[5], receiptNo);
        return jsonObject.toJSONString();
    }

}
