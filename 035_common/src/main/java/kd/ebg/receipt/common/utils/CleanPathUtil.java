package kd.ebg.receipt.common.utils;

import kd.ebg.receipt.common.exception.EBExceiptionUtil;

/**
 * Guard for file paths built from settings and bank replies.
 */
public class CleanPathUtil {

    /**
     * Returns the path unchanged when it is safe to use. A path with a ".." segment (either
     * separator) or a NUL character is refused with a service exception, so a name taken from a
     * bank or a zip cannot lead out of the folder it is appended to. null gives null.
     */
    public static String cleanString(String path) {
        if (path == null) {
            return null;
        }
        if (path.indexOf('\0') >= 0) {
            throw EBExceiptionUtil.serviceException("非法文件路径：" + path.replace('\0', ' '));
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                throw EBExceiptionUtil.serviceException("非法文件路径：" + path);
            }
        }
        return path;
    }
}
