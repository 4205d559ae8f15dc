/*
 * Base for parsers that read receipt details from a file name. The name, minus any extension, is
 * split on the subclass's separator, and subclasses pick fields by segment index. Splitting
 * happens on first read and is cached until setFileName is called again. Amount, debit/credit flag
 * and counterparty account default to the placeholder.
 */
package kd.ebg.receipt.common.framework.receipt.parse.impl;

import java.util.regex.Pattern;

import kd.ebg.receipt.common.framework.receipt.parse.api.IFileInfo;

/**
 * 回单文件名解析器的基类：文件名去掉扩展名后按 {@link #getFileSplit()} 分段，子类按段号取值。
 * FileParserRegister 每次用无参构造新建实例再设置文件名。
 */
public abstract class AbstractFileParser implements IFileInfo {

    /**
     * 文件名中没有的字段取此占位值
     */
    private static final String EMPTY_FIELD = "e";

    /**
     * 扩展名：最后一个"."之后只含字母数字且至少含一个字母，如 pdf、ofd；"10.00" 中的 "00" 不算扩展名
     */
    private static final Pattern EXTENSION = Pattern.compile("\\.[A-Za-z0-9]*[A-Za-z][A-Za-z0-9]*$");

    private String fileName;

    private String[] parsedStrings;

    public AbstractFileParser() {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        // Clears the cached segments so the next read splits the new name.
        this.parsedStrings = null;
    }

    /**
     * 文件名的分隔符
     */
    public abstract String getFileSplit();

    /**
     * 第i段（从0开始）；超出段数时返回空串
     */
    protected String getParsedString(int i) {
        String[] parts = getParsedStrings();
        if (i < 0 || i >= parts.length) {
            return "";
        }
        return parts[i];
    }

    /**
     * 文件名的段数
     */
    protected int getFileSplitLength() {
        return getParsedStrings().length;
    }

    @Override
    public String getAmount() {
        return EMPTY_FIELD;
    }

    @Override
    public String getCdFlag() {
        return EMPTY_FIELD;
    }

    @Override
    public String getOppAccNo() {
        return EMPTY_FIELD;
    }

    /**
     * 首次取段时才分段，因为有的子类的分隔符取决于当前前置机的配置
     */
    private String[] getParsedStrings() {
        if (parsedStrings == null) {
            String name = fileName == null ? "" : fileName;
            name = EXTENSION.matcher(name).replaceFirst("");
            // The separator is quoted, so "." or "|" split literally; limit -1 keeps trailing
            // empty segments, e.g. "a_b_" split on "_" gives three parts.
            parsedStrings = name.split(Pattern.quote(getFileSplit()), -1);
        }
        return parsedStrings;
    }
}
