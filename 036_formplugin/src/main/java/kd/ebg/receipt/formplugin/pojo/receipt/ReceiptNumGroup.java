/*
 * Describes the count series for receipt statistics: each group pairs a localized label with the
 * name of the field holding the count and a display color.
 */
package kd.ebg.receipt.formplugin.pojo.receipt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class ReceiptNumGroup {

    /**
     * Public mutable fields, read and written directly with no accessors.
     */
    public String groupName;
    public String fieldName;
    public String color;

    public ReceiptNumGroup(String groupName, String fieldName, String color) {
        this.groupName = groupName;
        this.fieldName = fieldName;
        this.color = color;
    }


    /**
     * Builds a new list on each call with four groups in a fixed order: match, upload, receipt
     * download and detail download counts. Labels come from ResManager by resource key in the
     * ebg-receipt-formplugin project.
     */
    public static List<ReceiptNumGroup> getDefaultGroups() {
        List<ReceiptNumGroup> defaultGroupList = new ArrayList<>(16);
        defaultGroupList.add(new ReceiptNumGroup(ResManager.loadKDString("回单匹配数","ReceiptStatisticsPlugin_3", "ebg-receipt-formplugin"),
                "match_num", "#FF903D"));
        defaultGroupList.add(new ReceiptNumGroup(ResManager.loadKDString("回单上传数","ReceiptStatisticsPlugin_4", "ebg-receipt-formplugin"),
                "upload_num", "#3CB371"));
        defaultGroupList.add(new ReceiptNumGroup(ResManager.loadKDString("回单下载数","ReceiptStatisticsPlugin_5", "ebg-receipt-formplugin"),
                "receipt_num", "#55A0F5"));
        defaultGroupList.add(new ReceiptNumGroup(ResManager.loadKDString("明细下载数","ReceiptStatisticsPlugin_6", "ebg-receipt-formplugin"),
                "detail_num", "#6869FB"));

        return defaultGroupList;
    }
}
