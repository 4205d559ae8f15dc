package kd.bos.entity.report;

/**
 * Stands in for the host platform's style of one grid cell (the callers pass none).
 */
public class CellStyle {
}
