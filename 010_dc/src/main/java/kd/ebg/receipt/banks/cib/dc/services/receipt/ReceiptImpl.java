/*
 * Queries electronic receipts through the bank API page by page and merges them into one response.
 * queryReceipt resets pageTag to the first-page tag and repeats doBiz until ReceiptPage reports
 * the last page, collecting each page's receipt infos. pack builds each request from the current
 * pageTag, and parse replaces the tag from each response before parsing it. This shared tag ties
 * the three methods together. match enables the class only when receipts are not in file format,
 * and then only for logins with the asynchronous download setting "关闭" or for the client name
 * SYSTEM_RECEIPT_API.
 */
package kd.ebg.receipt.banks.cib.dc.services.receipt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.ebg.receipt.business.receipt.atom.AbstractReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IReceipt;
import kd.ebg.receipt.business.receipt.bank.ReceiptInfo;
import kd.ebg.receipt.business.receipt.bank.ReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.ReceiptResponseEB;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginReceiptProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

import org.springframework.util.CollectionUtils;

public class ReceiptImpl extends AbstractReceiptImpl implements IReceipt {
    /**
     * Paging cursor shared by queryReceipt, pack and parse. It persists on the instance between
     * calls.
     */
    private String pageTag;


    @Override
    public String getDeveloper() {
        return "receipt-dev";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return "兴业银行电子回单";
    }

    @Override
    public ReceiptResponseEB queryReceipt(ReceiptRequest request) {
        ReceiptResponseEB responseEB = new ReceiptResponseEB();
        boolean lastPage = false;
        List<ReceiptInfo> receipts = new ArrayList<>(16);
        // Resetting here means a reused instance does not start from the previous query's
        // last-page tag.
        pageTag =ReceiptPage.getFirstPageTag();
        while (!lastPage ) {
            responseEB =  doBiz(request);
            // Null responses and empty pages add nothing, but the loop still continues.
            if (responseEB != null && !CollectionUtils.isEmpty(responseEB.getReceiptInfos())){
                receipts.addAll(responseEB.getReceiptInfos());
            }
            // The loop ends only when the tag from the latest parse marks the last page.
            lastPage = ReceiptPage.isLastPage(pageTag);
        }
        if (Objects.nonNull(responseEB)) {
            // The last page's response object is returned, with its infos replaced by the receipts
            // from all pages.
            responseEB.setReceiptInfos(receipts);
        }
        return responseEB;
    }

    @Override
    public String pack(ReceiptRequest request) {
        return ReceiptPacker.pack(request, pageTag);
    }

    @Override
    public ReceiptResponseEB parse(ReceiptRequest request, String responseStr) {
        // The tag is advanced before parsing, so the next pack call requests the following page.
        pageTag = ReceiptPage.getNextPageTag(responseStr,pageTag);
        return ReceiptParser.parse(request, responseStr);
    }

    @Override
    public boolean match(ReceiptRequest request) {
        if (RequestContextUtils.receiptFormatIsFile()) {//如果url下载那边分支掉这个api回单，这里直接返回假，不需要了
            return false;
        } else {
            // Without a header this returns false.
            if (request.getHeader() != null) {
                String bankLoginId = request.getHeader().getBankLoginID();//银企联ID
                BankLoginReceiptProperties bankLoginReceiptProperties = EBConfigBuilder.getInstance().buildConfig(BankLoginReceiptProperties.class, bankLoginId);
                // "关闭" in the login's receipt properties lets the API download be used directly.
                if (Objects.equals(bankLoginReceiptProperties.getIsNSyncDownloadReceipt(), "关闭")) {//关闭可直接下载，无需url
                    return true;
                }
                if (Objects.equals(request.getHeader().getClientName(), "SYSTEM_RECEIPT_API")) {//云直联可直接下载，无需url
                    return true;
                }
            }
            return false;
        }
    }
}
