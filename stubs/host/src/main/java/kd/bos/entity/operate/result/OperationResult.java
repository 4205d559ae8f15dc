package kd.bos.entity.operate.result;

/**
 * Stands in for the host platform's result of an operation (here: a save through
 * {@code SaveServiceHelper.saveOperate}).
 */
public class OperationResult {

    private final boolean success;

    public OperationResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
