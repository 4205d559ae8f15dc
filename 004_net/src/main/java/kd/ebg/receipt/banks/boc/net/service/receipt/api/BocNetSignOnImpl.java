/*
 * Signs on with the operator password from the login's BOCNETCommConfig and returns the token the
 * bank sends back. getToken is the entry point the other requests use. It reads the token from the
 * cache under a key built from the tenant and login in the current EBContext, and signs on only
 * when the cache has none. removeToken drops the cached token so the next getToken signs on again.
 */
package kd.ebg.receipt.banks.boc.net.service.receipt.api;

import java.util.concurrent.TimeUnit;

import kd.ebg.receipt.banks.boc.net.constants.BocNetConstants;
import kd.ebg.receipt.banks.boc.net.service.receipt.BOCNETCommConfig;
import kd.ebg.receipt.banks.boc.net.service.receipt.util.BocNetPacker;
import kd.ebg.receipt.banks.boc.net.service.receipt.util.BocNetParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.cache.CosmicCache;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

/**
 * 中国银行直联版签到（signon）：送操作员密码，银行返回令牌 token；令牌按 租户_前置机_token 缓存10分钟，
 * 之后的交易报文头带该令牌。
 */
public class BocNetSignOnImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BocNetSignOnImpl.class);

    private static final int TOKEN_MINUTES = 10;

    /**
     * 缓存中的令牌，没有时签到取新令牌
     */
    public static String getToken() {
        String key = getTokenKey();
        // An empty cached value counts as missing and triggers a fresh sign-on.
        String token = CosmicCache.get(key);
        if (EBGStringUtils.isEmpty(token)) {
            token = (String) new BocNetSignOnImpl().doBiz(BankReceiptRequest.builder().build()).getData();
            // If another thread stored a token first, the cache keeps that one while this call
            // still returns its own newly fetched token.
            CosmicCache.putIfAbsentWithExpire(key, token, TOKEN_MINUTES, TimeUnit.MINUTES);
        }
        return token;
    }

    public static void removeToken() {
        CosmicCache.remove(getTokenKey());
    }

    private static String getTokenKey() {
        // The key depends on the current EBContext, so a context must be set before any getToken
        // or removeToken call.
        return EBContext.getContext().getCustomID() + "_" + EBContext.getContext().getBankLoginID() + BocNetConstants.LOGIN_ACCESS_TOKEN_KEY;
    }

    @Override
    public String pack(BankReceiptRequest request) {
        BOCNETCommConfig config = EBConfigBuilder.getInstance().buildConfig(BOCNETCommConfig.class, EBContext.getContext().getBankLoginID());
        // The sign-on request itself carries an empty token.
        Element root = BocNetPacker.createRoot("signon", "");
        JDomUtils.addChild(JDomUtils.addChild(root, "body"), "oprpwd", config.getOprpwd());
        BocNetPacker.waitInterval();
        return BocNetPacker.toString(root);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String token = BocNetParser.getBody(responseStr).getChildTextTrim("token");
        // A reply without a token fails here instead of putting an empty value into the cache.
        if (EBGStringUtils.isEmpty(token)) {
            throw new ReceiptException("中国银行直联版-签到未返回令牌");
        }
        logger.info("中国银行直联版-签到成功");
        return BankReceiptResponseEB.success(token);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setHttpHeader("Content-Type", "application/xml;charset=UTF-8");
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "signon";
    }

    @Override
    public String getBizDesc() {
        return "中国银行直联版-签到";
    }
}
