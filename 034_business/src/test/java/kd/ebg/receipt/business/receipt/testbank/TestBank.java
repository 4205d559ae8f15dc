package kd.ebg.receipt.business.receipt.testbank;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The test bank's answers per account number: the receipt files it lists, the accounts whose
 * list query fails, the accounts whose list handler breaks off (isBreak), and the accounts whose
 * files its download does not deliver; how often each account's list was asked for.
 */
public final class TestBank {

    public static final String VERSION_ID = "TEST_DC";

    public static final Map<String, List<String>> FILES = new ConcurrentHashMap<>();

    public static final Set<String> FAILING = ConcurrentHashMap.newKeySet();

    public static final Set<String> BREAKING = ConcurrentHashMap.newKeySet();

    public static final Set<String> NOT_DELIVERED = ConcurrentHashMap.newKeySet();

    public static final Map<String, AtomicInteger> LISTED = new ConcurrentHashMap<>();

    private TestBank() {
    }
}
