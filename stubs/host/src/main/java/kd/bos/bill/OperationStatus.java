package kd.bos.bill;

/**
 * Stands in for the host platform's status a page opens in.
 */
public enum OperationStatus {
    ADDNEW
}
