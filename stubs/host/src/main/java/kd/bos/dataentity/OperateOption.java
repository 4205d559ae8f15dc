package kd.bos.dataentity;

/**
 * Stands in for the host platform's operation options. The stand-in's operations take no options.
 */
public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
