package kd.bos.form;

/**
 * Stands in for the host platform's places a page opens in.
 */
public enum ShowType {
    Modal,
    MainNewTabPage
}
