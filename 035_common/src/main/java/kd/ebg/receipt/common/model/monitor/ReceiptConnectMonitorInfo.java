/*
 * Mutable holder for one monitor row. Its fields and accessors keep underscore names, for example
 * getMonitor_status and setError_msg. Every getter returns what was stored, and anything unset
 * reads as null.
 */
package kd.ebg.receipt.common.model.monitor;

import java.time.LocalDateTime;

/**
 * Connectivity monitor of a front-proxy or SFTP address (entity receipt_connect_monitor).
 */
public class ReceiptConnectMonitorInfo {

    /**
     * A Long wrapper, so it is null until it is set.
     */
    private Long id;

    private String receipt_way; // ReceiptPushWayEnum code

    private String ip;

    /**
     * Text, not a number. Integer.parseInt has to be used before it can serve as a port, and that
     * throws NumberFormatException on empty or non-numeric text.
     */
    private String port;

    private String user;

    /**
     * Stored and returned as plain text by this class, with nothing applied to it here.
     */
    private String cipher;

    /**
     * A path string only; nothing here checks that the file exists.
     */
    private String private_cert_path;

    /**
     * Text code; compare with the enum's code using equals, which also copes with a null status.
     */
    private String monitor_status; // ConnectMonitorStatusEnum code

    /**
     * Free text that may be null. Nothing here clears it when the status changes.
     */
    private String error_msg;

    /**
     * No zone attached; it is stored exactly as given.
     */
    private LocalDateTime monitor_time;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReceipt_way() {
        return receipt_way;
    }

    public void setReceipt_way(String receipt_way) {
        this.receipt_way = receipt_way;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getPrivate_cert_path() {
        return private_cert_path;
    }

    public void setPrivate_cert_path(String private_cert_path) {
        this.private_cert_path = private_cert_path;
    }

    public String getMonitor_status() {
        return monitor_status;
    }

    public void setMonitor_status(String monitor_status) {
        this.monitor_status = monitor_status;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public LocalDateTime getMonitor_time() {
        return monitor_time;
    }

    public void setMonitor_time(LocalDateTime monitor_time) {
        this.monitor_time = monitor_time;
    }
}
