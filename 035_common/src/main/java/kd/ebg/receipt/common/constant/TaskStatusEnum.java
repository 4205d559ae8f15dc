/*
 * Lists the stages of a receipt task, each with a numeric id, Chinese label and English name. The
 * ids run from 1 to 11 in declaration order.
 */
package kd.ebg.receipt.common.constant;

import java.util.ArrayList;
import java.util.List;

public enum TaskStatusEnum {
    CREATE(1,"创建","CREATE"),
    PROCESSING(2,"预处理中","PROCESSING"),
    COMPLETED(3,"预处理完成","COMPLETED"),
    DOWNLOADING(4, "下载中","DOWNLOADING"),
    DOWNLOADED(5, "下载完成","DOWNLOADED"),
    RETRYING(6, "失败待重试","RETRYING"),
    CHECKING(7, "完整度检查中","CHECKING"),
    CHECKED(8, "完整度检查完成","CHECKED"),
    MATCHING(9, "回单码匹配中","MATCHING"),
    FINISH(10, "完成","FINISH"),
    FAILED(11, "失败","FAILED");


    TaskStatusEnum(int id, String cnName, String enName) {
        this.id = id;
        this.cnName = cnName;
        this.enName = enName;
    }

    private int id;
    private String cnName;
    private String enName;

    public int getId() {
        return id;
    }

    public String getCnName() {
        return cnName;
    }

    public String getEnName() {
        return enName;
    }

    /**
     * Returns the ids in declaration order, giving [1, 2, … 11]; the list is new on each call.
     */
    public static List<Integer> getIDList()
    {
        List<Integer> result = new ArrayList<>(TaskStatusEnum.values().length );
        for (TaskStatusEnum e : TaskStatusEnum.values()) {
            result.add(e.id);
        }
        return result;
    }
}
