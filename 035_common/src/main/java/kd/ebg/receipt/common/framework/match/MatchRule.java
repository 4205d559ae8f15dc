package kd.ebg.receipt.common.framework.match;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.ebg.receipt.common.constant.CosmicConstants;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;

import org.jdom.Element;

/**
 * Builds the matching JSON of a bank detail row.
 */
public class MatchRule {

    private static final MatchRule INSTANCE = new MatchRule();

    private MatchRule() {
    }

    public static MatchRule getInstance() {
        return INSTANCE;
    }

    /**
     * The match parameters (CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY) read from the row's
     * child elements through the current bank version's "trade_default" rule (a key maps to the
     * element of the same name when the bank has no rule; a missing element gives ""), plus every
     * child element under CosmicConstants.STRUCTURED_DATA_KEY.
     */
    public String getDetailJsonWithStructuredData(Element detail) {
        Map<String, String> rule = null;
        BankBundleManager bankBundleManager = BankBundleManager.getInstance();
        if (bankBundleManager != null) {
            rule = bankBundleManager.getDetailNoRule(EBContext.getContext().getBankVersionID())
                    .get(CosmicConstants.TRADE_DEFAULT_RULE);
        }
        JSONObject json = new JSONObject(true);
        for (String key : CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY) {
            String field = rule == null ? key : rule.get(key);
            String value = field == null ? null : detail.getChildTextTrim(field);
            json.put(key, value == null ? "" : value);
        }
        json.put(CosmicConstants.STRUCTURED_DATA_KEY, toJson(detail));
        return json.toJSONString();
    }

    private static JSONObject toJson(Element element) {
        JSONObject json = new JSONObject(true);
        for (Object child : element.getChildren()) {
            Element childElement = (Element) child;
            if (childElement.getChildren().isEmpty()) {
                json.put(childElement.getName(), childElement.getTextTrim());
            } else {
                json.put(childElement.getName(), toJson(childElement));
            }
        }
        return json;
    }
}
