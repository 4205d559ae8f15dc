package kd.ebg.receipt.common.framework.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Currency codes in bank requests.
 */
public class CurrencyUtils {

    /**
     * Names and old codes of the yuan that account data may hold instead of the ISO code.
     */
    private static final Map<String, String> ALIASES = new HashMap<>(8);

    static {
        ALIASES.put("RMB", "CNY");
        ALIASES.put("人民币", "CNY");
        ALIASES.put("156", "CNY");
    }

    /**
     * The ISO 4217 letter code banks take, upper case: "cny", "RMB" and "人民币" give "CNY", "usd"
     * gives "USD". null or blank gives "".
     */
    public static String convert2Bank(String currency) {
        if (currency == null || currency.trim().isEmpty()) {
            return "";
        }
        String code = currency.trim().toUpperCase(Locale.ENGLISH);
        String alias = ALIASES.get(code);
        return alias == null ? code : alias;
    }
}
