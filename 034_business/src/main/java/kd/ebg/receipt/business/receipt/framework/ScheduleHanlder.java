/*
 * Base for a chain of scheduled handlers: each one runs its own work and then passes control to
 * the handler set with setNextHandler.
 */
package kd.ebg.receipt.business.receipt.framework;

public abstract class ScheduleHanlder {
    protected String name;
    protected ScheduleHanlder nextHandler;

    public ScheduleHanlder(String name) {
        this.name = name;
    }

    public boolean preJob() {
        return true;
    }

    public boolean afterJob() {
        return true;
    }

    /**
     * If preJob returns false, this handler and every later one are skipped; the result of
     * afterJob is ignored.
     */
    public void process() {
        if (this.preJob()) {
            this.subProcess();
            this.afterJob();
            if (this.nextHandler != null) {
                this.nextHandler.process();
            }
        }

    }

    public abstract void subProcess();

    public void setNextHandler(ScheduleHanlder handler) {
        this.nextHandler = handler;
    }
}
