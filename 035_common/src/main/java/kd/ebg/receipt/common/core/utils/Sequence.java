package kd.ebg.receipt.common.core.utils;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serial numbers for bank requests, of the lengths the bank fields take.
 * <p>
 * Each number is built from a tick that never repeats in this JVM (the current millisecond, or
 * one more than the last tick when several numbers are asked for in the same millisecond) and a
 * node part drawn at random when the class loads, which keeps two servers apart. All numbers are
 * digits, except gen8Sequence, which writes the tick in base 36 to fit 8 characters.
 */
public class Sequence {

    private static final AtomicLong LAST_TICK = new AtomicLong();

    /**
     * Seven random digits of this JVM; the shorter numbers take its last digits.
     */
    private static final String NODE;

    static {
        SecureRandom random = new SecureRandom();
        NODE = String.format(Locale.ENGLISH, "%07d", random.nextInt(10_000_000));
    }

    /**
     * 20 digits: the 13-digit tick and 7 node digits.
     */
    public static String genSequence() {
        return tick13() + NODE;
    }

    /**
     * 8 characters, digits and upper-case letters: the tick in base 36.
     */
    public static String gen8Sequence() {
        String base36 = Long.toString(nextTick(), 36).toUpperCase(Locale.ENGLISH);
        if (base36.length() >= 8) {
            return base36.substring(base36.length() - 8);
        }
        StringBuilder sb = new StringBuilder(8);
        for (int i = base36.length(); i < 8; i++) {
            sb.append('0');
        }
        return sb.append(base36).toString();
    }

    /**
     * 14 digits: the tick and 1 node digit.
     */
    public static String gen14Sequence() {
        return tick13() + node(1);
    }

    /**
     * 16 digits: the tick and 3 node digits.
     */
    public static String gen16Sequence() {
        return tick13() + node(3);
    }

    /**
     * 16 digits only, for fields that take numbers alone; the same as gen16Sequence, which has no
     * letters either.
     */
    public static String gen16NumSequence() {
        return gen16Sequence();
    }

    /**
     * 18 digits: the tick and 5 node digits. The last 12 are still unique within this JVM for
     * 10^7 ticks (about 2.7 hours of continuous use).
     */
    public static String gen18Sequence() {
        return tick13() + node(5);
    }

    private static String node(int digits) {
        return NODE.substring(NODE.length() - digits);
    }

    /**
     * The tick as 13 digits (milliseconds since 1970 have 13 digits until the year 2286).
     */
    private static String tick13() {
        return String.format(Locale.ENGLISH, "%013d", nextTick());
    }

    private static long nextTick() {
        while (true) {
            long last = LAST_TICK.get();
            long next = Math.max(System.currentTimeMillis(), last + 1);
            if (LAST_TICK.compareAndSet(last, next)) {
                return next;
            }
        }
    }
}
