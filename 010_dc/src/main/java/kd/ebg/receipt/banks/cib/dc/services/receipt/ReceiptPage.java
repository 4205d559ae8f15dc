/*
 * Drives the paging of the statement query. A caller starts with getFirstPageTag and sends the tag
 * through ReceiptPacker. It then passes each reply, with the tag that produced it, to
 * getNextPageTag, and stops once isLastPage holds for the returned tag. Tags are decimal page
 * numbers, and the end tag marks the last page.
 */
package kd.ebg.receipt.banks.cib.dc.services.receipt;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomUtils;

import org.jdom.Element;

/**
 * 交易明细(报文回单)查询的分页：页码标记从 "1" 开始；应答 SCUSTSTMTRS/TRANLIST 的 MORE 属性为 Y 时取下一页，
 * 否则标记为空串，即最后一页。
 */
public class ReceiptPage {

    private static final String LAST_PAGE_TAG = "";

    public static String getFirstPageTag() {
        return "1";
    }

    public static boolean isLastPage(String pageTag) {
        return EBGStringUtils.isEmpty(pageTag);
    }

    public static String getNextPageTag(String responseStr, String pageTag) {
        try {
            Element root = JDomUtils.string2Root(responseStr, "GBK");
            Element sec = root.getChild("SECURITIES_MSGSRSV1");
            Element trnRs = sec == null ? null : sec.getChild("SCUSTSTMTTRNRS");
            Element stmtRs = trnRs == null ? null : trnRs.getChild("SCUSTSTMTRS");
            Element tranList = stmtRs == null ? null : stmtRs.getChild("TRANLIST");
            // A missing level anywhere in SECURITIES_MSGSRSV1/SCUSTSTMTTRNRS/SCUSTSTMTRS/TRANLIST,
            // or a MORE value other than exactly "Y", ends paging.
            if (tranList != null && "Y".equals(tranList.getAttributeValue("MORE"))) {
                // The tag is incremented, so "3" becomes "4". A tag that is not an integer throws
                // NumberFormatException, and the catch below turns that into the last page.
                return String.valueOf(Integer.parseInt(pageTag) + 1);
            }
        } catch (RuntimeException e) {
            // 无法解析的应答由 ReceiptParser 报错
        }
        // Reached both when there are no more pages and when the reply could not be parsed, so a
        // bad reply ends paging here instead of throwing.
        return LAST_PAGE_TAG;
    }
}
