/*
 * Holds the description of one business atom: its interface and three names, with getters only and
 * no setters. A Builder collects the values, and each build() copies them into a new instance, so
 * changing the Builder afterwards does not alter metas already built. When the registry loads, it
 * reads only getBizInterface, to group each bank version's implementation classes; metas with a
 * null interface are skipped there.
 */
package kd.ebg.receipt.common.framework.frame;

/**
 * One business atom: the interface its implementations provide, and its names.
 */
public class AtomicBizMeta {

    /**
     * The interface implementation classes are matched against with isAssignableFrom; a null value
     * leaves this atom out of the registry.
     */
    private Class<?> bizInterface;

    private String bizName;

    private String subBizName;

    private String bizDesc;

    public Class<?> getBizInterface() {
        return bizInterface;
    }

    public String getBizName() {
        return bizName;
    }

    public String getSubBizName() {
        return subBizName;
    }

    public String getBizDesc() {
        return bizDesc;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private Class<?> bizInterface;

        private String bizName;

        private String subBizName;

        private String bizDesc;

        public Builder bizInterface(Class<?> bizInterface) {
            this.bizInterface = bizInterface;
            return this;
        }

        public Builder bizName(String bizName) {
            this.bizName = bizName;
            return this;
        }

        public Builder subBizName(String subBizName) {
            this.subBizName = subBizName;
            return this;
        }

        public Builder bizDesc(String bizDesc) {
            this.bizDesc = bizDesc;
            return this;
        }

        /**
         * A Builder can be reused: each call returns a separate object holding the values set so
         * far.
         */
        public AtomicBizMeta build() {
            AtomicBizMeta meta = new AtomicBizMeta();
            meta.bizInterface = bizInterface;
            meta.bizName = bizName;
            meta.subBizName = subBizName;
            meta.bizDesc = bizDesc;
            return meta;
        }
    }
}
