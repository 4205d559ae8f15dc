/*
 * Runs a receipt request through the same connection pipeline as the front-proxy variant, but it
 * always sends the packed string, logs nothing and wraps any failure in a generic service
 * exception. Subclasses supply pack and parse, and the connection steps come from
 * AbstractBankXmlImpl.
 */
package kd.ebg.receipt.business.receipt.atom;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.communication.IConnection;
import kd.ebg.receipt.common.framework.frame.AbstractBankXmlImpl;

public abstract class AbstractReceiptImpl extends AbstractBankXmlImpl implements IReceipt, IReceiptTransfer {

    @Override
    public ReceiptResponseEB doBiz(ReceiptRequest request) {
        if (canDoIt()) {
            try {
                String requestStr = this.pack(request);
                Preconditions.checkNotNull(requestStr, "打包后待发送的数据不能为null");

                ConnectionFactory factory = getConnectionFactory();
                IConnection connection = getConnection(factory);
                openConnection(connection);

                // Both streams close through try-with-resources after parse has produced its
                // result, first the input stream and then the output stream; an empty request
                // string is still passed to send.
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);
                    try (InputStream inputStream = this.getInputStream(connection)) {
                        String responseStr = this.recv(inputStream);
                        return this.parse(request, responseStr);
                    }
                }
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException("业务过程中出现异常", e);
            }
        } else {
            // A refusal by canDoIt() is raised outside the try, so its message quoting
            // getInterval() in milliseconds is not replaced by the generic one.
            throw EBExceiptionUtil.serviceException("接口限流 调用频率为 : " + getInterval() + "毫秒");
        }
    }

    @Override
    public boolean match(ReceiptRequest request) {
        return true;
    }

    public long getBankInterval() {
        return 0;
    }
}
