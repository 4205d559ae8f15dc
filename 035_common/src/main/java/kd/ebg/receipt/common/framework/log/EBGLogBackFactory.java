package kd.ebg.receipt.common.framework.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Hands out the host platform's loggers.
 */
public class EBGLogBackFactory {

    private EBGLogBackFactory() {
    }

    public static Log getLog(String key) {
        return LogFactory.getLog(key);
    }
}
