/*
 * Names the stages of receipt task handling, each pairing a lowercase code string, returned by
 * getName, with a Chinese description that no method here exposes.
 */
package kd.ebg.receipt.business.receipt.entity;

public enum  HandlerType {

    CREATE("create", "创建回单任务处理"),
    TODAY_CREATE("today_create", "当日创建回单任务处理"),
    STATUS("status", "回单任务状态处理"),
    DOWNLOAD("download", "回单任务下载处理"),
    TODAY_DOWNLOAD("today_download", "当日回单任务下载处理"),
    INTEGRITY("integrity", "完整度处理"),
    MATCH("match", "回单匹配处理"),
    UPLOAD("upload", "回单文件上传处理"),
    RETRY("retry","回单任务下载重试");

    private String name;

    private String desc;

    HandlerType(String code, String description) {
        name = code;
        desc = description;
    }

    public String getName() {
        return name;
    }



}
