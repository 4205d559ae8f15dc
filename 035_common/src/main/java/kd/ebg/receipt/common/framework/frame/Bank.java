/*
 * Groups one bank's names, name keywords and its list of BankVersion entries. The add methods skip
 * items already present, while the setters replace whole lists and the getters hand back the live
 * lists. UNKNOWN_BANK is one shared instance, filled in by the static block and returned by
 * getUnknownBank.
 */
package kd.ebg.receipt.common.framework.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行信息，一个银行可能包含多个版本
 */
public class Bank {

    public static final Bank UNKNOWN_BANK = new Bank();
    private String bankShortName;
    private String bankName;
    private List<String> bankNameKeyWords = new ArrayList<>(16);
    private String bankDescription;//银行描述
    private List<BankVersion> bankVersions = new ArrayList<>(16);

    static {
        UNKNOWN_BANK.setBankShortName("UNKNOWN");
        UNKNOWN_BANK.setBankName("未知的银行");
        UNKNOWN_BANK.setBankDescription("未知的银行");
    }

    public void addBankVersion(BankVersion bankVersion) {
        // contains relies on equals, which BankVersion does not override, so only the very same
        // object counts as a duplicate.
        if (!bankVersions.contains(bankVersion)) {
            bankVersions.add(bankVersion);
        }
    }

    /**
     * 保存银行名称的关键字
     */
    public void addBankNameKeyWord(String keyWord) {
        if (!bankNameKeyWords.contains(keyWord)) {
            bankNameKeyWords.add(keyWord);
        }
    }

    public void addBankNameKeyWord(List<String> keyWord) {
        // Each key goes through the single-key overload, so duplicates within the list or already
        // stored are dropped.
        keyWord.forEach(key -> addBankNameKeyWord(key));
    }

    public static Bank getUnknownBank() {
        return UNKNOWN_BANK;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this bank.
     */
    public List<String> getBankNameKeyWords() {
        return bankNameKeyWords;
    }

    public void setBankNameKeyWords(List<String> bankNameKeyWords) {
        this.bankNameKeyWords = bankNameKeyWords;
    }

    public String getBankDescription() {
        return bankDescription;
    }

    public void setBankDescription(String bankDescription) {
        this.bankDescription = bankDescription;
    }

    public List<BankVersion> getBankVersions() {
        return bankVersions;
    }

    public void setBankVersions(List<BankVersion> bankVersions) {
        this.bankVersions = bankVersions;
    }
}
