/*
 * Classifies a detail record by transaction direction and returns normal unless business type 46
 * with sub-type 79 also carries a recognised transaction meaning.
 */
package kd.ebg.receipt.banks.icbc.cmp.service.detail;

public class ICBC_CMP_DetailUtils {

    static public String getTransType(String BusTypNo, String SBusTyp, String tranCodeMeaning) {
        String transType = "normal";
        // Comparisons are written literal-first, so null arguments fall through to normal instead
        // of throwing. For example, ("46","79","归集") gives autotransdown, while ("46","80","归集")
        // gives normal.
        if ("46".equals(BusTypNo) && "79".equals(SBusTyp)) {
            if ("联动支付".equals(tranCodeMeaning) ||
                    "多级联动支付".equals(tranCodeMeaning) ||
                    "下拨".equals(tranCodeMeaning)) {
                transType = "autotransup";
            }else if("归集".equals(tranCodeMeaning) ||
                    "实时归集".equals(tranCodeMeaning)){
                transType = "autotransdown";
            }
        }
        return transType;
    }
}
