/*
 * Static checks for incoming front requests. The request checks throw IllegalArgumentException
 * through Guava Preconditions, while the timestamp-window and IP allow/block checks return
 * booleans. checkIPAllow splits newline-separated IP lists with getIP and compares them with
 * match. Each entry must equal the caller's IP text exactly, since ranges and wildcards are not
 * interpreted.
 */
package kd.ebg.receipt.common.front.api.boot.utils;

import com.google.common.base.Preconditions;

import java.util.Objects;

import kd.ebg.receipt.common.entity.api.EBBaseRequest;
import kd.ebg.receipt.common.exception.EBExceiptionUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class FrontCheckUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FrontCheckUtil.class);
    private static final long TIME_STAMP_1S = 1000;

    /**
     * Defaults the tolerance for timestamps ahead of the server clock to one second.
     */
    public static boolean checkTimeLimited(EBBaseRequest request, long milliSecond){
        return checkTimeLimited(request,milliSecond,TIME_STAMP_1S);
    }

    /**
     * Accepts a timestamp no older than milliSecond and no more than timeTolerate ahead of now.
     * For example, with now=10000, milliSecond=5000 and timeTolerate=1000, timestamps 5000 through
     * 11000 pass.
     */
    public static boolean checkTimeLimited(EBBaseRequest request, long milliSecond, long timeTolerate){
        long timeNow = System.currentTimeMillis();
        return timeNow - milliSecond <= request.getTimestamp() && request.getTimestamp() <= timeNow + timeTolerate;
    }

    /**
     * Also requires the request's customerID to equal customID exactly, case included. The blank
     * check runs first, so equals is never reached with a null customerID.
     */
    public static void checkRequest(EBBaseRequest request,String customID) {
        Preconditions.checkArgument(Objects.nonNull(request), "request 对象为 null");
        if (request != null) {
            String customerID = request.getCustomerID();
            Preconditions.checkArgument(!StringUtils.isBlank(customerID), "customerID 为空");
            Preconditions.checkArgument(customerID.equals(customID), "请求customerID 不一致");
            Preconditions.checkArgument(Objects.nonNull(request.getTimestamp()), "请求时间戳 为空");
        }
    }
    public static void checkRequest(EBBaseRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), "request 对象为 null");
        if (request != null) {
            String customerID = request.getCustomerID();
            Preconditions.checkArgument(!StringUtils.isBlank(customerID), "customerID 为空");
            Preconditions.checkArgument(Objects.nonNull(request.getTimestamp()), "请求时间戳 为空");
        }
    }


    /**
     * A null list switches off that side of the check: a null allow list admits every IP and a
     * null block list blocks none. The result is true only when the IP is allowed and not blocked.
     */
    public static boolean checkIPAllow(String ip, String allowIPStrings, String blockIPStrings) {
        boolean allow = true;
        boolean block = false;
        if (!Objects.isNull(allowIPStrings)) {
            allow = match(ip, allowIPStrings);
        }
        if (!Objects.isNull(blockIPStrings)) {
            block = match(ip, blockIPStrings);
        }
        return allow && !block;
    }

    private static String[] getIP(String ipStrings) {
        Preconditions.checkArgument(Objects.nonNull(ipStrings), "ipStrings 对象为 null");
        if (ipStrings != null) {
            // Splits on line feeds only and does not trim, so spaces or carriage returns stay part
            // of each entry.
            return ipStrings.split("\n");
        }
        throw EBExceiptionUtil.serviceException("ipStrings 对象为 null");
    }

    public static boolean match(String ip, String ipStrings) {
        return match(ip, getIP(ipStrings));
    }

    /**
     * Scans linearly with String.equals and stops at the first equal entry; an empty list yields
     * false.
     */
    public static boolean match(String ip, String[] ipLists) {
        boolean flag = false;
        for (String key : ipLists) {
            if (ip.equals(key)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
