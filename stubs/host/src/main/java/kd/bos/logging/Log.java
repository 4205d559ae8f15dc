package kd.bos.logging;

/**
 * Stands in for the host platform's logger interface (the members the project calls).
 */
public interface Log {

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();

    void info(String msg);

    void warn(String msg);

    void error(String msg);

    void error(String msg, Throwable t);
}
