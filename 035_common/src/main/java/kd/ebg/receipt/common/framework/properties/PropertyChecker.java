package kd.ebg.receipt.common.framework.properties;

import java.util.List;

/**
 * Validates the values of a property item.
 */
public interface PropertyChecker {

    /**
     * @return true when the values are acceptable
     */
    boolean check(List<String> values);
}
