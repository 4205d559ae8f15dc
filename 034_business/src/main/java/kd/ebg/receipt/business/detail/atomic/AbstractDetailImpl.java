/*
 * Sends one bank detail query and turns the reply into an EBBankDetailResponse. The request is
 * packed into a string, a connection is built from the factory and opened, the string is written
 * to the connection's output stream, and the text read back from its input stream is parsed
 * together with the original request. Any exception on this path is rethrown as a service
 * exception that keeps the cause.
 */
package kd.ebg.receipt.business.detail.atomic;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.atomic.IBankService;
import kd.ebg.receipt.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.common.framework.communication.IConnection;
import kd.ebg.receipt.common.framework.frame.AbstractBankXmlImpl;

public abstract class AbstractDetailImpl extends AbstractBankXmlImpl implements IDetailTransfer,
        IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest> {

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        try {
            String requestStr = pack(request);
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            // The input block is nested inside the output block, so the output stream stays open
            // while the reply is read. On exit the input stream closes first and the output stream
            // second.
            try (
                    OutputStream outputStream = getOutputStream(connection);
            ) {
                send(outputStream, requestStr);

                try (
                        InputStream inputStream = getInputStream(connection);
                ) {
                    String responseStr = recv(inputStream);
                    EBBankDetailResponse response = parse(request, responseStr);
                    return response;
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("明细查询出现异常", e);
        }
    }

    @Override
    public boolean match(BankDetailRequest request) {
        // Accepts every request, so a caller that asks this method never filters this
        // implementation out.
        return true;
    }

    public long getBankInterval() {
        // Returns a default of zero, and no code shown here reads it.
        return 0;
    }

}
