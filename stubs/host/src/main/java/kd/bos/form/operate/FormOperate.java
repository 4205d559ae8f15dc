package kd.bos.form.operate;

/**
 * Stands in for the host platform's operation of a page (save, refresh, a custom key...), the source
 * of {@link kd.bos.form.events.BeforeDoOperationEventArgs}.
 */
public class FormOperate {

    private final String operateKey;

    public FormOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
