package kd.ebg.receipt.banks.gdb.dc.constant;

/**
 * 广发银行直联版常量
 */
public interface GdbDcConstants {
    /**
     * 广发银行 直联
     */
    String bankVersion = "GDB_DC";
    /**
     * 广发银行直联版
     */
    String name = "广发银行直连版";
}
