package kd.ebg.receipt.common.constant;

/**
 * Keys shared with the platform's receipt matching.
 */
public class CosmicConstants {

    private CosmicConstants() {
    }

    /**
     * JSON keys of the match parameters, by position: 0 account no, 1 opposite account no, 2 trans
     * date, 3 amount, 4 debit/credit flag, 5 receipt (serial) no. The banks' detail-no rules map
     * these keys to the field names of their own data.
     */
    public static final String[] DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY = {
            "accNo", "oppAccNo", "transDate", "amount", "cdFlag", "receiptNo"};

    /**
     * Name of the detail (transaction) rule in BankMetaDataCollector.getDetailNoRule.
     */
    public static final String TRADE_DEFAULT_RULE = "trade_default";

    /**
     * Key under which a detail's JSON carries the bank's own fields.
     */
    public static final String STRUCTURED_DATA_KEY = "structuredData";
}
