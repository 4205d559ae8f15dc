/*
 * Maps a bank version string to the task status a retried upload should go back to.
 */
package kd.ebg.receipt.common.constant;

import java.util.Objects;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;

public enum UploadRetryByBankEnum {
    /**
     * The constant is named CMD_DC but matches bankVersion "CMB_DC".
     */
    CMD_DC(TaskStatusEnum.COMPLETED.getId(),"CMB_DC", "招行直连版");
    private UploadRetryByBankEnum(int taskStatus, String bankVersion, String desc){
        this.taskStatus = taskStatus;
        this.bankVersion = bankVersion;
        this.desc = desc;
    }
    private int taskStatus;
    private String bankVersion;
    private String desc;

    /**
     * Null, empty or unknown versions fall back to the CREATE id, 1. Example: "CMB_DC" returns
     * COMPLETED's id, 3, and "ABC" returns 1.
     */
    public static int getTaskStatusByBank(String bankVersion){
        if(EBGStringUtils.isEmpty(bankVersion)){
            return TaskStatusEnum.CREATE.getId();
        }
        UploadRetryByBankEnum[] values = values();
        for (UploadRetryByBankEnum value : values) {
            if(Objects.equals(value.bankVersion, bankVersion)){
                return value.taskStatus;
            }
        }
        return TaskStatusEnum.CREATE.getId();
    }

}
