/*
 * Plugs the bank's electronic-receipt query into the shared receipt framework: queryReceipt hands
 * the request to the inherited doBiz, while pack and parse forward to ReceiptPacker and
 * ReceiptParser. match decides which requests reach this implementation, using the request
 * context, the header's client name and the per-login receipt configuration.
 */
package kd.ebg.receipt.banks.hxb.dc.service.receipt;

import java.util.Objects;

import kd.ebg.receipt.business.receipt.atom.AbstractReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginReceiptProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class ReceiptImpl extends AbstractReceiptImpl implements IReceipt {

    @Override
    public String getDeveloper() {
        return "hxb_receipt";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return "华夏银行电子回单";
    }

    @Override
    public ReceiptResponseEB queryReceipt(ReceiptRequest request) {
        return doBiz(request);
    }

    @Override
    public String pack(ReceiptRequest request) {
        return ReceiptPacker.pack(request);
    }

    @Override
    public ReceiptResponseEB parse(ReceiptRequest request, String responseStr) {
        return ReceiptParser.parse(request, responseStr);
    }

    @Override
    public boolean match(ReceiptRequest request) {
        // Requests for file-format receipts are never handled here, whatever the header or
        // configuration says.
        if (RequestContextUtils.receiptFormatIsFile()) {
            return false;
        }
        if (request.getHeader() != null) {
            String bankLoginId = request.getHeader().getBankLoginID();
            // The setting is read for the header's bank login ID, so each login is configured
            // separately.
            BankLoginReceiptProperties bankLoginReceiptProperties = EBConfigBuilder.getInstance().buildConfig(BankLoginReceiptProperties.class, bankLoginId);
            if (Objects.equals(bankLoginReceiptProperties.getIsNSyncDownloadReceipt(), "关闭")) {
                //配置为关闭时直接匹配
                return true;
            }
            // With the setting at any other value, including null, only requests whose client name
            // is exactly SYSTEM_RECEIPT_API match.
            if (!Objects.equals(request.getHeader().getClientName(), "SYSTEM_RECEIPT_API")) {
                return false;
            }
            return true;
        }
        // A request without a header never matches.
        return false;
    }
}
