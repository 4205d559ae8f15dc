/*
 * Wraps a platform Log with level checks, a small {} placeholder formatter and slf4j MDC tags.
 * getLogger caches one wrapper per class name or key in a static map, so callers asking for the
 * same key share one wrapper once it is stored. Warn and error calls put cloudAppName=receipt into
 * the MDC first, and the infoRequest, infoResponse, infoProcess and infoIndex variants set a
 * bussiness_type MDC entry before logging; because MDC values stay on the calling thread, a tag
 * set by one call remains in place for later log lines until another call changes it.
 */
package kd.ebg.receipt.common.framework.frame;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.log.EBGLogBackFactory;

import org.slf4j.MDC;

/**
 * 银企联日志类
 */
public class EBGLogger {

    public static final String CLOUD_APP_NAME = "cloudAppName";
    public static final String APP_NAME = "receipt";

    private static final EBGLogger instance = new EBGLogger();

    /**
     * Static, so every EBGLogger instance, including the one from getInstance, shares this cache.
     */
    private static ConcurrentHashMap<String, EBGLogger> bankLoginLogger = new ConcurrentHashMap<>();

    private Log logger;


    public static EBGLogger getInstance() {
        return instance;
    }

    public EBGLogger() {

    }

    public EBGLogger(Log logger) {
        this.logger = logger;
    }


    public EBGLogger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    public EBGLogger getLogger(String key) {
        // Looks in the cache first and only on a miss builds a wrapper around
        // EBGLogBackFactory.getLog(key), storing it under the same key.
        EBGLogger logger = bankLoginLogger.get(key);
        if (Objects.isNull(logger)) {
            Log log = EBGLogBackFactory.getLog(key);
            logger = new EBGLogger(log);
            bankLoginLogger.put(key, logger);
        }
        return logger;
    }

    /**
     * Tags the thread's MDC with cloudAppName=receipt; only the warn and error paths call it, and
     * the entry stays on the thread afterwards.
     */
    private void init() {
        MDC.put(CLOUD_APP_NAME, APP_NAME);
    }

    private void restore() {
        MDC.clear();
    }

    public void info(String msg) {
        if (logger.isInfoEnabled()) {
            logger.info(msg);
        }
    }

    public void info(String msg, Object obj) {
        String logStr;
        // Formats before the level check, so the string is built even when info logging is
        // disabled.
        logStr = format(msg, obj);
        if (logger.isInfoEnabled()) {
            logger.info(logStr);
        }
    }

    public void info(String msg, Object... obj) {
        String logStr;
        logStr = format(msg, obj);
        if (logger.isInfoEnabled()) {
            logger.info(logStr);
        }
    }

    public void warn(String msg) {
        if (logger.isWarnEnabled()) {
            init();
            logger.warn(msg);
        }
    }

    public void warn(String msg, Object... obj) {
        String logStr;
        logStr = format(msg, obj);

        if (logger.isWarnEnabled()) {
            init();
            logger.warn(logStr);
        }

    }

    public void error(String msg) {
        if (logger.isErrorEnabled()) {
            init();
            logger.error(msg);
        }
    }


    public void error(String msg, Object... obj) {
        String logStr;
        logStr = format(msg, obj);

        if (logger.isErrorEnabled()) {
            init();
            logger.error(logStr);
        }

    }

    public void error(String msg, Throwable throwable) {
        if (logger.isErrorEnabled()) {
            init();
            logger.error(msg, throwable);
            // Writes a second entry holding the stack trace text from
            // EBExceiptionUtil.stackTraceString, after the entry with the message and throwable.
            logger.error(EBExceiptionUtil.stackTraceString(throwable.getStackTrace()));
        }
    }

    // 依次用参数替换消息中的 {} 占位符
    private String format(String msg, Object... objs) {
        String result = String.copyValueOf(msg.toCharArray());
        try {
            // Each argument fills the first remaining {}: format("a {} b {}", 1) gives "a 1 b {}",
            // and format("{}", 1, 2) gives "1" because the loop returns once no {} is left.
            for (Object obj : objs) {
                int index = result.indexOf("{}");
                if (index == -1) {
                    return result;
                }
                String tempStr1 = result.substring(0, index);
                String tempStr2 = result.substring(index + 2);
                // String concatenation turns a null argument into the text null.
                result = tempStr1 + obj + tempStr2;
            }
            return result;
        } catch (Exception e) {
            // Any failure falls back to the unformatted message.
            return msg;
        }
    }

    public void infoRequest(String msg, Object obj) {
        MDC.put("bussiness_type", "bussiness_request");
        if (logger.isInfoEnabled()) {
            String logStr = format(msg, obj);
            logger.info(logStr);
        }
        // Resets the tag to bussiness_process so later plain lines on this thread are not tagged
        // as requests.
        MDC.put("bussiness_type", "bussiness_process");
    }

    public void infoRequest(String msg) {
        MDC.put("bussiness_type", "bussiness_request");
        if (logger.isInfoEnabled()) {
            logger.info(msg);
        }
        MDC.put("bussiness_type", "bussiness_process");
    }

    public void infoResponse(String msg, Object obj) {
        // Unlike infoRequest, leaves bussiness_type at bussiness_response after logging.
        MDC.put("bussiness_type", "bussiness_response");
        if (logger.isInfoEnabled()) {
            String logStr = format(msg, obj);
            logger.info(logStr);
        }
    }

    public void infoResponse(String msg) {
        MDC.put("bussiness_type", "bussiness_response");
        if (logger.isInfoEnabled()) {
            logger.info(msg);
        }
    }

    public void infoProcess(String msg, Object... obj) {
        String logStr = format(msg, obj);

        // The tag is set after formatting but before the level check, so it changes even when
        // nothing is logged.
        MDC.put("bussiness_type", "bussiness_process");
        if (logger.isInfoEnabled()) {
            logger.info(logStr);
        }
    }

    public void infoProcess(String msg) {
        MDC.put("bussiness_type", "bussiness_process");
        if (logger.isInfoEnabled()) {
            logger.info(msg);
        }
    }


    public void infoIndex(String msg) {
        // Tags this one line as bussiness_index, then falls back to bussiness_process like
        // infoRequest.
        MDC.put("bussiness_type", "bussiness_index");
        if (logger.isInfoEnabled()) {
            logger.info(msg);
        }
        MDC.put("bussiness_type", "bussiness_process");
    }

    public void infoIndex(String msg, Object obj) {
        MDC.put("bussiness_type", "bussiness_index");

        if (logger.isInfoEnabled()) {
            String logStr = format(msg, obj);
            logger.info(logStr);

        }
        MDC.put("bussiness_type", "bussiness_process");
    }
}
