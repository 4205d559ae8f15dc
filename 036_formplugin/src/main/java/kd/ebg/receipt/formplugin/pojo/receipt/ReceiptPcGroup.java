/*
 * Same shape as ReceiptNumGroup, but for rate series: each group holds a localized label, the
 * field name of a percentage and a color.
 */
package kd.ebg.receipt.formplugin.pojo.receipt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class ReceiptPcGroup {

    public String groupName;
    public String fieldName;
    public String color;

    public ReceiptPcGroup(String groupName, String fieldName, String color) {
        this.groupName = groupName;
        this.fieldName = fieldName;
        this.color = color;
    }

    /**
     * Returns a new list of three groups (match, upload and download rate), using the same colors
     * as the match, upload and receipt download counts in ReceiptNumGroup.
     */
    public static List<ReceiptPcGroup> getDefaultGroups() {
        List<ReceiptPcGroup> defaultGroupList = new ArrayList<>(16);
        defaultGroupList.add(new ReceiptPcGroup(
                ResManager.loadKDString("回单匹配率","ReceiptStatisticsPlugin_13", "ebg-receipt-formplugin"), "match_pc",
                "#FF903D"));
        defaultGroupList.add(new ReceiptPcGroup(
                ResManager.loadKDString("回单上传率","ReceiptStatisticsPlugin_14", "ebg-receipt-formplugin"), "upload_pc",
                "#3CB371"));
        defaultGroupList.add(new ReceiptPcGroup(
                ResManager.loadKDString("回单下载率","ReceiptStatisticsPlugin_15", "ebg-receipt-formplugin"), "download_pc",
                "#55A0F5"));
        return defaultGroupList;
    }
}
