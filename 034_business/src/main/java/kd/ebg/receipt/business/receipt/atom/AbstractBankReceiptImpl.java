/*
 * Sends a packed receipt request to a bank front-end proxy and turns the reply into a
 * BankReceiptResponseEB. doBiz runs a fixed sequence: pack, connection factory, connection, open,
 * optional send, receive, parse. Subclasses supply pack and parse, and the connection steps come
 * from AbstractBankXmlImpl. setFrontProxyConnectFactory fills a ConnectionFactory with the proxy
 * IP, port and optional protocol, read from BankFtpProperties for the bank login ID in EBContext.
 */
package kd.ebg.receipt.business.receipt.atom;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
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

public abstract class AbstractBankReceiptImpl extends AbstractBankXmlImpl implements IBankReceipt, IBankReceiptTransfer {
    /**
     * This is an instance field, so each object, including subclass objects, logs under this
     * abstract class rather than its own class.
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractBankReceiptImpl.class);

    @Override
    public BankReceiptResponseEB doBiz(BankReceiptRequest request) {
        // The rate-limit check sits outside the try, so a refused call throws its own exception
        // quoting getInterval() in milliseconds instead of being logged and wrapped below.
        if(canDoIt()) {
            try {
                String requestStr = this.pack(request);
                // A null packed string fails here and comes out of the catch below as a wrapped
                // service exception, while an empty string is allowed and means receive only.
                Preconditions.checkNotNull(requestStr, "打包后待发送的数据不能为null");
                ConnectionFactory factory = this.getConnectionFactory();
                IConnection connection = this.getConnection(factory);
                this.openConnection(connection);
                // With an empty request string no output stream is opened at all, and the response
                // is read straight from the connection, so a subclass whose pack returns "" gets a
                // read-only exchange.
                if (EBGStringUtils.isEmpty(requestStr)) {
                    try(InputStream inputStream = this.getInputStream(connection)) {
                        String responseStr = this.recv(inputStream);
                        this.closeInputStreamQuietly(inputStream);
                        return this.parse(request, responseStr);
                    }
                }else if (EBGStringUtils.isEmpty(requestStr)) {
                        try(InputStream inputStream = this.getInputStream(connection)) {
                            String responseStr = this.recv(inputStream);
                            this.closeInputStreamQuietly(inputStream);
                            return this.parse(request, responseStr);
                        }
                    } else {
                    // A non-empty request is written first, and the response is then read on the
                    // same connection while the output stream is still open.
                    try(OutputStream outputStream = this.getOutputStream(connection)) {
                        if(EBGStringUtils.isNotEmpty(requestStr)) {
                            this.send(outputStream, requestStr);
                        }
                        try(InputStream inputStream = this.getInputStream(connection)) {
                            String responseStr = this.recv(inputStream);
                            this.closeInputStreamQuietly(inputStream);
                            this.closeOutputStreamQuietly(outputStream);
                            return this.parse(request, responseStr);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure from packing, connecting, sending, receiving or parsing ends here
                // and is rethrown as a service exception carrying the original message and cause.
                this.logger.error("银行前置机接口请求过程中出现异常:", e);
                throw EBExceiptionUtil.serviceException("银行前置机接口请求过程中出现异常:" + e.getMessage(), e);
            }
        } else {
            throw EBExceiptionUtil.serviceException("银行前置机接口请求-接口限流 调用频率为 : " + this.getInterval() + "毫秒");
        }
    }

    @Override
    public boolean match(BankReceiptRequest request) {
        // Accepts every request unless a subclass overrides it.
        return true;
    }

    public long getBankInterval() {
        return 0;
    }

    /**
     * Both the IP and the port are required: a missing IP, or a port that is null or 0, logs the
     * tenant ID and login ID and throws ReceiptDownLoadException before the factory is changed.
     */
    public void setFrontProxyConnectFactory(ConnectionFactory factory) {
        //银行前置机版本号
        String bankLoginId = EBContext.getContext().getBankLoginID();
        BankFtpProperties ftpProperties;

        // 未指定前置机版本时使用默认配置
        if (EBGStringUtils.isEmpty(bankLoginId)) {
            ftpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class);
        } else {
            ftpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        }
        String ip = ftpProperties.getFrontProxyIP();
        Integer port = ftpProperties.getFrontProxyPort();
        String proxyProtocol = ftpProperties.getFrontProxyProtocol();

        //代理IP地址
        if (EBGStringUtils.isEmpty(ip)) {
            logger.error("租户号：" + EBContext.getContext().getCustomID() + "前置机版本：" + bankLoginId + ",前置机代理程序IP地址配置为空");
            throw new ReceiptDownLoadException("租户号：" + EBContext.getContext().getCustomID() + "前置机版本：" + bankLoginId + ",前置机代理程序IP地址配置为空");
        }
        //代理IP端口
        if (port == null || port == 0) {
            logger.error("租户号：" + EBContext.getContext().getCustomID() + "前置机版本：" + bankLoginId + ",前置机代理程序端口配置为空");
            throw new ReceiptDownLoadException("租户号：" + EBContext.getContext().getCustomID() + "前置机版本：" + bankLoginId + ",前置机代理程序端口配置为空");
        }


        // 前置机代理参数填入连接工厂
        if (!EBGStringUtils.isEmpty(proxyProtocol)) {
            factory.setProtocol(proxyProtocol);
        }
        factory.setIp(ip);
        factory.setPort(port.toString());
    }
}
