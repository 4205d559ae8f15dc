/*
 * Sends a bank reconciliation request to the bank front proxy and turns the reply into a
 * BankReconciliationResponseEB. doBiz checks canDoIt, packs the request into a string, opens a
 * connection from the connection factory, writes the string, reads the reply and hands it to parse
 * along with the original request. Any exception along that path is logged and rethrown as a
 * service exception. setFrontProxyConnectFactory fills a ConnectionFactory with the front proxy
 * IP, port and optional protocol from BankFtpProperties, which are looked up by the bank login ID
 * in the current EBContext.
 */
package kd.ebg.receipt.business.receipt.atom.reconciliation;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.reconciliation.BankReconciliationResponseEB;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.communication.IConnection;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.AbstractBankXmlImpl;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptDownLoadException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public abstract class AbstractBankReconciliationImpl extends AbstractBankXmlImpl implements IBankReconciliation, IBankReconciliationTransfer {
    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractBankReconciliationImpl.class);


    @Override
    public BankReconciliationResponseEB doBiz(BankReconciliationRequest request) {

        if (canDoIt()) {

            try {

                // 打包
                String requestStr = pack(request);
                // A null packed string fails here with a NullPointerException, which the catch
                // below wraps. An empty string passes and only skips the send.
                Preconditions.checkNotNull(requestStr, "打包后待发送的数据不能为null");

                ConnectionFactory factory = getConnectionFactory();
                IConnection connection = getConnection(factory);
                openConnection(connection);

                try (OutputStream outputStream = getOutputStream(connection)) {
                    // With an empty payload nothing is written, but the reply is still read and
                    // parsed.
                    if (EBGStringUtils.isNotEmpty(requestStr)) {
                        send(outputStream, requestStr);
                    }

                    try (InputStream inputStream = getInputStream(connection)) {

                        String responseStr = recv(inputStream);

                        closeInputStreamQuietly(inputStream);
                        closeOutputStreamQuietly(outputStream);

                        // parse gets the original request as well as the raw reply text.
                        return parse(request, responseStr);

                    }

                }

            } catch (Exception e) {
                logger.error("银行前置机接口请求过程中出现异常:", e);
                // Every failure, including the null check above, leaves as a service exception
                // that keeps the original message and cause.
                throw EBExceiptionUtil.serviceException("银行前置机接口请求过程中出现异常:" + e.getMessage(), e);
            }

        } else {
            // When canDoIt refuses, no connection is opened. The message reports getInterval in
            // milliseconds.
            throw EBExceiptionUtil.serviceException("银行前置机接口请求-接口限流 调用频率为 : " + getInterval() + "毫秒");
        }
    }

    @Override
    public boolean match(BankReconciliationRequest request) {
        // Accepts every request.
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0L;
    }

    /**
     * All checks run before the factory is touched, so an IP or port error leaves the factory
     * unchanged.
     */
    public void setFrontProxyConnectFactory(ConnectionFactory factory) {
        BankFtpProperties bankFtpProperties;
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // With no bank login ID in the context, the default BankFtpProperties are used; otherwise
        // the properties for that login are used.
        if(EBGStringUtils.isEmpty(bankLoginId)){
            bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class);
        }else {
            bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        }

        String ip = bankFtpProperties.getFrontProxyIP();
        Integer port = bankFtpProperties.getFrontProxyPort();
        String protocol = bankFtpProperties.getFrontProxyProtocol();
        if (EBGStringUtils.isEmpty(ip)) {
            logger.error("租户号：" + EBContext.getContext().getCustomID() + "前置机版本：" + bankLoginId + ",前置机代理程序IP地址配置为空");
            throw new ReceiptDownLoadException("租户号：" + EBContext.getContext().getCustomID() + "前置机版本：" + bankLoginId + ",前置机代理程序IP地址配置为空");
        }
        // A port of 0 counts as unset, the same as null.
        if (port == null || port == 0) {
            logger.error("租户号：" + EBContext.getContext().getCustomID() + "前置机版本：" + bankLoginId + ",前置机代理程序端口配置为空");
            throw new ReceiptDownLoadException("租户号：" + EBContext.getContext().getCustomID() + "前置机版本：" + bankLoginId + ",前置机代理程序端口配置为空");
        }
        // An empty protocol leaves whatever protocol the factory already holds.
        if (!EBGStringUtils.isEmpty(protocol)) {
            factory.setProtocol(protocol);
        }
        factory.setIp(ip);
        // The factory takes the port as text, so 8080 becomes "8080".
        factory.setPort(port.toString());
    }
}
