package kd.ebg.receipt.common.framework.match;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.receipt.common.constant.CosmicConstants;
import kd.ebg.receipt.common.framework.context.EBContext;
import kd.ebg.receipt.common.framework.frame.BankBundleManager;

import org.jdom.Element;

/**
 * Builds the matching JSON of a bank detail row. An instance is also a bank version's match rule as
 * the match-rule screen edits it: the common parameters plus the bank's own (defineParams), each
 * mapped to a receipt field and a detail field, joined by "-" in rule.
 */
public class MatchRule {

    private static final MatchRule INSTANCE = new MatchRule();

    private static final List<String> COMMON_PARAMS =
            Collections.unmodifiableList(Arrays.asList(CosmicConstants.DEFAULT_MATCH_RULE_PARAM_KEY_ARRAY));

    private String id;

    private String name;

    private String rule;

    private String bankVersion;

    private String type;

    private List<String> defineParams = new ArrayList<>(8);

    private Map<String, String> receiptMapping = new LinkedHashMap<>(8);

    private Map<String, String> detailMapping = new LinkedHashMap<>(8);

    public MatchRule() {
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

    /**
     * The parameters every bank's rule starts with, in order.
     */
    public static List<String> getCommonParams() {
        return COMMON_PARAMS;
    }

    public void addDefineParam(String param) {
        if (!defineParams.contains(param)) {
            defineParams.add(param);
        }
    }

    public void addReceiptParam(String param, String receiptField) {
        receiptMapping.put(param, receiptField);
    }

    public void addDetailParam(String param, String detailField) {
        detailMapping.put(param, detailField);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getDefineParams() {
        return defineParams;
    }

    public void setDefineParams(List<String> defineParams) {
        this.defineParams = defineParams;
    }

    public Map<String, String> getReceiptMapping() {
        return receiptMapping;
    }

    public void setReceiptMapping(Map<String, String> receiptMapping) {
        this.receiptMapping = receiptMapping;
    }

    public Map<String, String> getDetailMapping() {
        return detailMapping;
    }

    public void setDetailMapping(Map<String, String> detailMapping) {
        this.detailMapping = detailMapping;
    }
}
